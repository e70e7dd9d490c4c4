/*
 * Suspend calls for intake: options, paged artist search, cursor-paged submissions, submit (its
 * receipt may be null) and two receipt lookups.
 */
package com.garrimex.mobile.feature.releaseintake

interface ReleaseIntakeApi {
    suspend fun options(): IntakeOptions
    suspend fun artists(query: String, page: Int): IntakeArtistPage
    suspend fun submissions(cursor: String?): IntakeSubmissionPage
    suspend fun submit(request: IntakePendingRequest): IntakeReceipt?
    suspend fun receipt(publicId: String): IntakeReceipt
    suspend fun receiptByClientSubmission(clientSubmissionId: String): IntakeReceipt
}
