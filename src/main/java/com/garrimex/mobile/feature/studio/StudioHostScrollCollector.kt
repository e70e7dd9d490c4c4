/*
 * Flow collector that calls target.scrollTo with each emitted Int, in emission order.
 */
package com.garrimex.mobile.feature.studio

import kotlinx.coroutines.flow.FlowCollector

private class StudioHostScrollCollector(
    private val target: StudioComponent,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        target.scrollTo(value)
    }
}
