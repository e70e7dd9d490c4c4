/*
 * Holds an immutable snapshot of the promotions screen: a paged library with its loading and error
 * flags, per-id details, the selected report range per id, and reports keyed by id plus range,
 * each with its own loading and error sets.
 */
package com.garrimex.mobile.feature.growth

data class PromotionState(
    val owner: String? = null,
    val epoch: Long = 0,
    val filters: PromotionFilters = PromotionFilters("owned"),
    val library: PromotionLibrary? = null,
    val libraryLoading: Boolean = false,
    val libraryError: String? = null,
    val failedPage: Int? = null,
    val failedWindowEnd: Int? = null,
    val pendingLibraryPage: Int? = null,
    val queryRevision: Long = 0,
    val request: Long = 0,
    val serviceCount: Int? = null,
    val details: Map<String, PromotionDetail> = emptyMap(),
    val detailLoading: Set<String> = emptySet(),
    val detailErrors: Set<String> = emptySet(),
    val ranges: Map<String, ReportRange> = emptyMap(),
    val reports: Map<ReportKey, PromotionReport> = emptyMap(),
    val reportLoading: Set<ReportKey> = emptySet(),
    val reportErrors: Set<ReportKey> = emptySet(),
    val listIndex: Int = 0,
    val listOffset: Int = 0,
    val listRevision: Long = 0,
    val styleEditors: Map<String, PromotionStyleEditorState> = emptyMap(),
    val styleRevision: Long = 0,
    val detailScroll: Map<String, Int> = emptyMap(),
    val clicks: Boolean = false,
    val generation: Long = 0,
) {
    /**
     * Looks up the range selected for this id, then the report stored under that exact id and
     * range. It returns null when no range is selected, even if reports for other ranges of the
     * same id are cached.
     */
    fun currentReport(id: String): PromotionReport? {
        val range = ranges[id] ?: return null
        return reports[ReportKey(id, range)]
    }
}
