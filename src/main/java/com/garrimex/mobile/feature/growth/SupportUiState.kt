/*
 * Support-case screen state as an immutable value: each transition returns a modified copy, so
 * callers must replace the whole state rather than change fields.
 */
package com.garrimex.mobile.feature.growth

data class SupportUiState(
    val draft: SupportCaseDraft = SupportCaseDraft(),
    val pendingIdempotencyKey: String? = null,
    val foregroundUploadId: String? = null,
    val uploadInterrupted: Boolean = false,
    val fieldErrors: Map<SupportField, String> = emptyMap(),
    val attemptedSubmit: Boolean = false,
    val inFlight: Boolean = false,
    val operationError: String? = null,
) {
    /**
     * An existing pending key is kept, so a retried submission sends the same idempotency key;
     * newKey is called only when no key is pending yet.
     */
    fun beginSubmission(newKey: () -> String): SupportUiState = copy(
        pendingIdempotencyKey = pendingIdempotencyKey ?: newKey(),
        inFlight = true,
        operationError = null,
    )

    fun foregroundUploadInterrupted(): SupportUiState = copy(
        foregroundUploadId = null,
        uploadInterrupted = true,
    )
}
