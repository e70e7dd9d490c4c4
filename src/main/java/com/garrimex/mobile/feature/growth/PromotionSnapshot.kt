/*
 * Converts a promotion screen's UI state to a serializable snapshot and back: save copies the
 * selection, tab, scroll and range fields and turns library items into summary snapshots, and
 * restore rebuilds the state from them.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.Serializable

@Serializable
data class PromotionSnapshot(
    val filters: PromotionFilters,
    val selectedId: String?,
    val selectedTab: String,
    val scrollAnchor: Int,
    val selectedFrom: String?,
    val selectedTo: String?,
    val items: List<PromotionSummarySnapshot>,
    val page: GrowthPageMeta?,
) {
    companion object {
        /**
         * A null library saves as an empty item list and a null page.
         */
        fun save(state: PromotionUiState): PromotionSnapshot = PromotionSnapshot(
            filters = state.filters,
            selectedId = state.selectedId,
            selectedTab = state.selectedTab,
            scrollAnchor = state.scrollAnchor,
            selectedFrom = state.selectedFrom,
            selectedTo = state.selectedTo,
            items = state.library?.items.orEmpty().map(PromotionSummarySnapshot::from),
            page = state.library?.page,
        )

        /**
         * The library is rebuilt only when page is non-null, so items without a page are dropped;
         * the filter sheet is never saved and always comes back closed for the restored filters.
         */
        fun restore(snapshot: PromotionSnapshot): PromotionUiState = PromotionUiState(
            filters = snapshot.filters,
            selectedId = snapshot.selectedId,
            selectedTab = snapshot.selectedTab,
            scrollAnchor = snapshot.scrollAnchor,
            selectedFrom = snapshot.selectedFrom,
            selectedTo = snapshot.selectedTo,
            library = snapshot.page?.let { PromotionLibrary(snapshot.items.map(PromotionSummarySnapshot::toDomain), it) },
            filterSheet = PromotionFilterSheetState.closedFor(snapshot.filters),
        )
    }
}
