/*
 * Forwards each integer pair a flow emits to a two-argument callback.
 */
package com.garrimex.mobile.feature.dashboard

import kotlinx.coroutines.flow.FlowCollector

private class MeloHomeScreenScrollCollector(
    private val onScroll: (Int, Int) -> Unit
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        // The emitter stays suspended until this callback returns.
        onScroll(value.first, value.second)
    }
}
