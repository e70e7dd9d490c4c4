/*
 * Holds one immutable snapshot of growth UI state; every field has a default, so the no-argument
 * constructor yields the starting state.
 */
package com.garrimex.mobile.feature.growth

data class GrowthRenderedUiState(
    val activeTab: String = "overview",
    val selectedDestinationId: String? = null,
    val openThreadId: String? = null,
    val scrollAnchor: Int = 0,
    val rateQuery: PlatformRateQuery? = null,
    val chatDraft: String = "",
    val supportDraft: SupportCaseDraft = SupportCaseDraft(),
    val foregroundUploadId: String? = null,
)
