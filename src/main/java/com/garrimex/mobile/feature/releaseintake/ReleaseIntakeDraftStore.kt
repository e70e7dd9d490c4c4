/*
 * Suspending read, write and delete of one stored intake draft per owner.
 */
package com.garrimex.mobile.feature.releaseintake

interface ReleaseIntakeDraftStore {
    suspend fun read(owner: IntakeOwner): IntakeDraftRead
    suspend fun write(owner: IntakeOwner, value: IntakeStoredDraft)
    suspend fun delete(owner: IntakeOwner)
}
