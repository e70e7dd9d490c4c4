/*
 * Forwards each emitted pair to scrollTo, tagging it with the listRevision and owner read from the
 * state this collector holds.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.coroutines.flow.FlowCollector

private class NativePromotionLibraryScrollCollector(
    private val model: PromotionComponent,
    private val state: PromotionState,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        model.scrollTo(
            value.first,
            value.second,
            state.listRevision,
            state.owner,
        )
    }
}
