/*
 * Outcome of reading a stored draft: absent, found with its value, or failed with a storage error.
 */
package com.garrimex.mobile.feature.releaseintake

sealed interface IntakeDraftRead {
    data object Missing : IntakeDraftRead

    data class Found(val value: IntakeStoredDraft) : IntakeDraftRead

    data class Failed(val reason: IntakeStorageError) : IntakeDraftRead
}
