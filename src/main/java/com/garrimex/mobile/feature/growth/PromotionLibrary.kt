package com.garrimex.mobile.feature.growth

/**
 * One page of music links with its paging metadata.
 */
data class PromotionLibrary(
    val items: List<PromotionSummary>,
    val page: GrowthPageMeta,
)
