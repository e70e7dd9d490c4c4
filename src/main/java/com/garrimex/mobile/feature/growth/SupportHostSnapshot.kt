/*
 * Holds a serializable subset of the support form state: save copies the category, subject and
 * upload fields, and restore rebuilds a state from them. The body is not stored and comes back
 * empty. Errors, inFlight and the pending key fall back to SupportUiState defaults.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.Serializable

@Serializable
data class SupportHostSnapshot(
    val category: String,
    val subject: String,
    val uploadIntentId: String?,
    val foregroundUploadId: String?,
    val uploadInterrupted: Boolean,
) {
    fun restore(): SupportUiState = SupportUiState(
        draft = SupportCaseDraft(
            category = category,
            subject = subject,
            body = "",
            uploadIntentId = uploadIntentId,
        ),
        foregroundUploadId = foregroundUploadId,
        uploadInterrupted = uploadInterrupted,
    )

    companion object {
        fun save(state: SupportUiState): SupportHostSnapshot = SupportHostSnapshot(
            category = state.draft.category,
            subject = state.draft.subject,
            uploadIntentId = state.draft.uploadIntentId,
            foregroundUploadId = state.foregroundUploadId,
            uploadInterrupted = state.uploadInterrupted,
        )
    }
}
