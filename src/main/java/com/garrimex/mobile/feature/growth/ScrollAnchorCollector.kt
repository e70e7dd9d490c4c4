/*
 * Takes scroll anchor positions from a flow and passes on a rendered state only when the anchor
 * differs from the current one.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

private class ScrollAnchorCollector(
    private val currentState: State<GrowthRenderedUiState>,
    private val callback: State<(GrowthRenderedUiState) -> Unit>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Repeated equal positions never reach the callback. Reading both State holders at emit
        // time uses the latest state and callback.
        if (value != currentState.value.scrollAnchor) {
            callback.value(currentState.value.withScrollAnchor(value))
        }
    }
}
