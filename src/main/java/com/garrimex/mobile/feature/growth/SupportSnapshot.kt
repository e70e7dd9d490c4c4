/*
 * Holds the support form fields that are kept across a state loss and converts between them and
 * SupportUiState. The draft body is not stored, so restore returns a draft with an empty body and
 * passes null as the second constructor argument.
 */
package com.garrimex.mobile.feature.growth

internal data class SupportSnapshot(
    val category: String,
    val subject: String,
    val uploadIntentId: String?,
    val foregroundUploadId: String?,
    val uploadInterrupted: Boolean,
) {
    companion object {
        fun save(state: SupportUiState) = SupportSnapshot(
            category = state.draft.category,
            subject = state.draft.subject,
            uploadIntentId = state.draft.uploadIntentId,
            foregroundUploadId = state.foregroundUploadId,
            uploadInterrupted = state.uploadInterrupted,
        )

        /**
         * Reverses save for the stored fields, so the upload ids and the interrupted flag come
         * back exactly as they were saved.
         */
        fun restore(snapshot: SupportSnapshot) = SupportUiState(
            draft = SupportCaseDraft(
                category = snapshot.category,
                subject = snapshot.subject,
                body = "",
                uploadIntentId = snapshot.uploadIntentId,
            ),
            null,
            foregroundUploadId = snapshot.foregroundUploadId,
            uploadInterrupted = snapshot.uploadInterrupted,
        )
    }
}
