/*
 * Groups the display strings, rows and pagination flag that a royalty surface renders.
 */
package com.garrimex.mobile.feature.finance

/**
 * Only exportLabel has a default; every other field must be supplied.
 */
data class RoyaltySurfacePresentation(
    val title: String,
    val sectionLabel: String,
    val summaryLabel: String,
    val summaryValue: String,
    val summaryMeta: String,
    val emptyCopy: String,
    val rows: List<FinanceRowRenderContract>,
    val showPagination: Boolean,
    val exportLabel: String = "Export ledger",
)
