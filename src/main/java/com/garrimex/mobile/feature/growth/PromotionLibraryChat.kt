/*
 * Holds one page of chat threads, its paging data and optional applied filters.
 */
package com.garrimex.mobile.feature.growth

data class PromotionLibraryChat(
    val items: List<ChatThread>,
    val page: GrowthPageMeta,
    val appliedFilters: ChatFilters? = null,
)
