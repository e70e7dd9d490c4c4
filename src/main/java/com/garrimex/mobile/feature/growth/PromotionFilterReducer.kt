/*
 * Turns a filter event into a new UI state by copying, never mutating, the old one. Edits made
 * while the sheet is open touch only the sheet's draft. Apply copies the draft into the applied
 * filters and closes the sheet. Every close path discards the draft by rebuilding the sheet from
 * the applied filters. Scope, query and page bypass the sheet and change the applied filters
 * directly.
 */
package com.garrimex.mobile.feature.growth

object PromotionFilterReducer {
    // Any change to the applied filters other than an explicit page change restarts from page 1.
    fun reduce(state: PromotionUiState, event: PromotionFilterEvent): PromotionUiState = when (event) {
        // Seeds the draft from the applied filters, so reopening shows the current values rather
        // than an earlier unapplied draft.
        PromotionFilterEvent.Open -> state.copy(filterSheet = PromotionFilterSheetState.openFor(state.filters))
        is PromotionFilterEvent.DraftStatus -> {
            // Checking draft values here makes a bad value fail with IllegalArgumentException when
            // it is picked, not later at Apply.
            require(event.status == null || event.status in PromotionFilters.SUPPORTED_STATUSES) {
                "Unsupported promotion status"
            }
            state.copy(filterSheet = state.filterSheet.copy(draftStatus = event.status))
        }
        is PromotionFilterEvent.DraftSort -> {
            require(event.sort in PromotionFilters.SUPPORTED_SORTS) { "Unsupported promotion sort" }
            state.copy(filterSheet = state.filterSheet.copy(draftSort = event.sort))
        }
        PromotionFilterEvent.ResetDraft -> state.copy(
            filterSheet = state.filterSheet.copy(
                draftStatus = null,
                draftSort = "created_at_desc_id_desc",
            ),
        )
        PromotionFilterEvent.Apply -> {
            val filters = state.filters
                .copy(status = state.filterSheet.draftStatus, sort = state.filterSheet.draftSort, page = 1)
                .requireSupported()
            state.copy(filters = filters, filterSheet = PromotionFilterSheetState.closedFor(filters))
        }
        PromotionFilterEvent.Close,
        PromotionFilterEvent.Back,
        PromotionFilterEvent.OutsideDismiss,
        PromotionFilterEvent.GestureDismiss,
        -> state.copy(filterSheet = PromotionFilterSheetState.closedFor(state.filters))
        is PromotionFilterEvent.Scope -> state.copy(filters = state.filters.copy(scope = event.scope, page = 1).requireSupported())
        is PromotionFilterEvent.Query -> state.copy(filters = state.filters.copy(query = event.query, page = 1).requireSupported())
        is PromotionFilterEvent.Page -> state.copy(filters = state.filters.copy(page = event.page).requireSupported())
    }
}
