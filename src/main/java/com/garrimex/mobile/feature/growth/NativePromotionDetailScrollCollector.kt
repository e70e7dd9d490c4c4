/*
 * Flow collector that forwards each emitted detail scroll value to detailScrollTo, together with
 * the fixed id.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.coroutines.flow.FlowCollector

private class NativePromotionDetailScrollCollector(
    private val model: PromotionComponent,
    private val id: String,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        model.detailScrollTo(id, value)
    }
}
