/*
 * Serializable snapshot of a release intake draft, kept with its owner, current step, revision,
 * save time, optional pending request or receipt, and an unsent-edits flag; the defaults let older
 * stored data without those fields still decode.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.Serializable

@Serializable
data class IntakeStoredDraft(
    val schemaVersion: Int = 1,
    val owner: IntakeOwner,
    val draft: ReleaseIntakeDraft,
    val step: IntakeStep = IntakeStep.Supplier,
    val revision: Long = 0L,
    val savedAt: String,
    val pending: IntakePendingRequest? = null,
    val receipt: IntakeReceipt? = null,
    val hasUnsentEdits: Boolean = false,
)
