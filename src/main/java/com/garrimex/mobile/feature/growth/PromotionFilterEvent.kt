/*
 * Enumerates the inputs the promotion filter reducer handles: opening the sheet and four ways of
 * closing it, draft edits, reset, apply, and direct scope, query and page changes.
 */
package com.garrimex.mobile.feature.growth

sealed interface PromotionFilterEvent {
    data object Open : PromotionFilterEvent
    data object Close : PromotionFilterEvent
    data object Back : PromotionFilterEvent
    data object OutsideDismiss : PromotionFilterEvent
    data object GestureDismiss : PromotionFilterEvent
    /**
     * A null status clears the draft status filter.
     */
    data class DraftStatus(val status: String?) : PromotionFilterEvent
    data class DraftSort(val sort: String) : PromotionFilterEvent
    data object ResetDraft : PromotionFilterEvent
    data object Apply : PromotionFilterEvent
    data class Scope(val scope: String) : PromotionFilterEvent
    data class Query(val query: String) : PromotionFilterEvent
    data class Page(val page: Int) : PromotionFilterEvent
}
