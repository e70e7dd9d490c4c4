/*
 * Collects a flow of integer pairs and passes each pair's first and second values, in that order,
 * to the component's updateScroll as they are emitted.
 */
package com.garrimex.mobile.feature.distribution

import kotlin.Pair
import kotlinx.coroutines.flow.FlowCollector

private class ScrollPositionCollector(
    private val component: DistributionComponent,
) : FlowCollector<Pair<Int, Int>> {

    override suspend fun emit(value: Pair<Int, Int>) {
        component.updateScroll(value.first, value.second)
    }
}
