/*
 * Flattens GrowthRenderedUiState into a plain value and rebuilds state from it. save copies each
 * field and splits supportDraft into category, subject and uploadIntentId. restore puts those back
 * into a SupportCaseDraft.
 */
package com.garrimex.mobile.feature.growth

data class GrowthRenderedSnapshot(
    val activeTab: String,
    val selectedDestinationId: String?,
    val openThreadId: String?,
    val scrollAnchor: Int,
    val rateQuery: PlatformRateQuery?,
    val chatDraft: String,
    val category: String,
    val subject: String,
    val uploadIntentId: String?,
    val foregroundUploadId: String?,
) {
    companion object {
        fun save(state: GrowthRenderedUiState): GrowthRenderedSnapshot = GrowthRenderedSnapshot(
            activeTab = state.activeTab,
            selectedDestinationId = state.selectedDestinationId,
            openThreadId = state.openThreadId,
            scrollAnchor = state.scrollAnchor,
            rateQuery = state.rateQuery,
            chatDraft = state.chatDraft,
            category = state.supportDraft.category,
            subject = state.supportDraft.subject,
            uploadIntentId = state.supportDraft.uploadIntentId,
            foregroundUploadId = state.foregroundUploadId,
        )

        /**
         * The draft's third constructor argument is not kept in the snapshot and comes back as an
         * empty string, so a save followed by a restore resets only that field.
         */
        fun restore(value: GrowthRenderedSnapshot): GrowthRenderedUiState = GrowthRenderedUiState(
            activeTab = value.activeTab,
            selectedDestinationId = value.selectedDestinationId,
            openThreadId = value.openThreadId,
            scrollAnchor = value.scrollAnchor,
            rateQuery = value.rateQuery,
            chatDraft = value.chatDraft,
            supportDraft = SupportCaseDraft(
                category = value.category,
                subject = value.subject,
                "",
                uploadIntentId = value.uploadIntentId,
            ),
            foregroundUploadId = value.foregroundUploadId,
        )
    }
}
