/*
 * Converts each emitted pair into a ScrollChanged event for the fixed routeKey and hands it to
 * onEvent.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.coroutines.flow.FlowCollector

internal class ScrollChangedCollector(
    private val onEvent: (CompanionEvent) -> Unit,
    private val routeKey: String,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        // The pair is the first visible item index, then its scroll offset, in ScrollPosition's
        // argument order.
        val (firstIndex, firstOffset) = value
        onEvent(
            CompanionEvent.ScrollChanged(
                routeKey,
                ScrollPosition(firstIndex, firstOffset),
            ),
        )
    }
}
