/*
 * Immutable state of the promotion screen, in which every field has a default.
 */
package com.garrimex.mobile.feature.growth

/**
 * filterSheet defaults to a closed sheet built from whichever filters are passed in.
 */
data class PromotionUiState(
    val filters: PromotionFilters = PromotionFilters(),
    val selectedId: String? = null,
    val selectedTab: String = "overview",
    val scrollAnchor: Int = 0,
    val selectedFrom: String? = null,
    val selectedTo: String? = null,
    val library: PromotionLibrary? = null,
    val filterSheet: PromotionFilterSheetState = PromotionFilterSheetState.closedFor(filters),
)
