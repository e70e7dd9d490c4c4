/*
 * Holds the filter sheet's visibility and its unapplied draft status and sort; both factories copy
 * the draft from the applied filters.
 */
package com.garrimex.mobile.feature.growth

data class PromotionFilterSheetState(
    val visible: Boolean = false,
    val draftStatus: String? = null,
    val draftSort: String = "created_at_desc_id_desc",
) {
    companion object {
        fun closedFor(filters: PromotionFilters): PromotionFilterSheetState = PromotionFilterSheetState(
            visible = false,
            draftStatus = filters.status,
            draftSort = filters.sort,
        )

        /**
         * Open and closed states differ only in visibility.
         */
        fun openFor(filters: PromotionFilters): PromotionFilterSheetState = closedFor(filters).copy(visible = true)
    }
}
