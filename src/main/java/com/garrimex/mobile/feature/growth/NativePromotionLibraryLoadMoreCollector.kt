package com.garrimex.mobile.feature.growth

import kotlinx.coroutines.flow.FlowCollector

private class NativePromotionLibraryLoadMoreCollector(
    private val state: PromotionState,
    private val model: PromotionComponent,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Request the next page once one of the last three items is reached.
        val last = (state.library?.items?.size ?: 0) - 3
        if (
            value >= last &&
            !state.libraryLoading &&
            state.libraryError == null
        ) model.loadMore()
    }
}
