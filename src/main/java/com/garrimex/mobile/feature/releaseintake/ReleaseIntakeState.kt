package com.garrimex.mobile.feature.releaseintake

import com.garrimex.mobile.core.network.AppError

/** Release intake state. */
data class ReleaseIntakeState(
    val owner: IntakeOwner? = null,
    val draft: ReleaseIntakeDraft = ReleaseIntakeDraft(),
    val step: IntakeStep = IntakeStep.Supplier,
    val returnToReview: Boolean = false,
    val overlay: IntakeOverlay = IntakeOverlay.None,

    val options: IntakeOptions? = null,
    val optionsLoading: Boolean = false,
    val optionsError: AppError? = null,

    val artists: List<IntakeArtistResult> = emptyList(),
    val artistQuery: String = "",
    val artistPage: Int = 1,
    val artistsHaveNextPage: Boolean = false,
    val searchLoading: Boolean = false,
    val searchError: AppError? = null,

    val draftLoading: Boolean = false,
    val storageError: IntakeStorageError? = null,
    val saving: Boolean = false,
    val savedAt: String? = null,
    val savedRevision: Long = -1L,
    val revision: Long = 0L,

    val submitting: Boolean = false,
    val exiting: Boolean = false,
    val submitError: AppError? = null,
    val fieldErrors: Map<String, List<String>> = emptyMap(),
    val pending: IntakePendingRequest? = null,
    val receipt: IntakeReceipt? = null,
    val hasUnsentEdits: Boolean = false,
    /** At most one track open in review editing. */
    val expandedTrackId: String? = null,
    /** Proposed release type and revenue scope, not yet applied to the draft. */
    val proposedType: IntakeReleaseType? = null,
    val proposedScope: IntakeRevenueScope? = null,
)
