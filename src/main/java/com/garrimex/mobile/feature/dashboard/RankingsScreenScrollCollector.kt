/*
 * Unpacks each integer pair a flow emits into a two-argument callback.
 */
package com.garrimex.mobile.feature.dashboard

import kotlinx.coroutines.flow.FlowCollector

private class RankingsScreenScrollCollector(
    private val onScroll: (Int, Int) -> Unit
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        // The pair's order is kept: first goes first, second goes second.
        onScroll(value.first, value.second)
    }
}
