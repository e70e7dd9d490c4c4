/*
 * Derived draft flags: a saved draft needs an owner and either a pending write or a save that was
 * never submitted or was edited afterwards; unreadable covers three storage errors.
 */
package com.garrimex.mobile.feature.releaseintake

val ReleaseIntakeState.hasSavedIntakeDraft: Boolean
    get() =
        owner != null &&
            (pending != null || savedAt != null && (receipt == null || hasUnsentEdits))

val ReleaseIntakeState.hasUnreadableDraft: Boolean
    get() =
        storageError in
            setOf(
                IntakeStorageError.ReadFailed,
                IntakeStorageError.Corrupt,
                IntakeStorageError.UnsupportedSchema,
            )
