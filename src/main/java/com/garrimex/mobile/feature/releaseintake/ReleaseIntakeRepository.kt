/*
 * Runs intake API calls so that each one completes only for the owner that started it. Callers
 * bind the active owner with bindOwner. Every public method passes its owner through guarded,
 * which checks it against the bound owner, the currentOwner supplier and a generation counter. The
 * authenticated factory builds the API from an AuthCoordinator token.
 */
package com.garrimex.mobile.feature.releaseintake

import com.garrimex.mobile.core.auth.AuthCoordinator
import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError
import com.garrimex.mobile.core.network.MobileApiService
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

class ReleaseIntakeRepository(
    private val api: ReleaseIntakeApi,
    private val currentOwner: () -> IntakeOwner?,
    private val timeoutMillis: Long = 20_000L
) {
    private var owner: IntakeOwner? = null
    /**
     * Goes up on each real owner change, so a call started before a switch from owner A to B and
     * back to A still fails.
     */
    private var generation = 0L

    fun bindOwner(value: IntakeOwner?) {
        // Binding the same owner again changes nothing, so calls already in flight stay valid.
        if (owner == value) return
        owner = value
        generation++
    }

    // Runs the block only while the expected owner stays bound and current;
    // a rebind or owner change before or after the call ends the session.
    private suspend fun <T> guarded(
        expected: IntakeOwner,
        useDefaultDeadline: Boolean = true,
        block: suspend () -> T
    ): T {
        val observed = generation
        fun assertCurrent() {
            if (owner != expected || currentOwner() != expected || observed != generation) {
                throw ApiFailure(AppError.SessionExpired)
            }
        }
        assertCurrent()
        // On expiry, withTimeout throws TimeoutCancellationException, and the second check never
        // runs.
        val result = if (useDefaultDeadline) withTimeout(timeoutMillis) { block() } else block()
        assertCurrent()
        return result
    }

    suspend fun submissions(owner: IntakeOwner, cursor: String? = null): IntakeSubmissionPage =
        guarded(owner, useDefaultDeadline = false) {
            // This call sets its own deadline so that a timeout becomes AppError.Network rather
            // than a cancellation. The outer guard skips its default deadline for the same reason.
            withTimeoutOrNull(timeoutMillis) { api.submissions(cursor) }
                ?: throw ApiFailure(AppError.Network())
        }
    suspend fun options(owner: IntakeOwner): IntakeOptions = guarded(owner) { api.options() }
    suspend fun artists(owner: IntakeOwner, query: String, page: Int): IntakeArtistPage =
        guarded(owner) { api.artists(query.trim().take(100), page.coerceIn(1, 10_000)) }
    suspend fun submit(owner: IntakeOwner, request: IntakePendingRequest): IntakeReceipt =
        guarded(owner) { api.submit(request) ?: api.receiptByClientSubmission(request.clientSubmissionId) }
    suspend fun recover(owner: IntakeOwner, id: String): IntakeReceipt =
        guarded(owner) { require(isIntakeUuid(id)); api.receiptByClientSubmission(id) }
    suspend fun receipt(owner: IntakeOwner, publicId: String): IntakeReceipt =
        guarded(owner) { api.receipt(publicId) }

    companion object {
        fun authenticated(
            service: MobileApiService,
            auth: AuthCoordinator,
            currentOwner: () -> IntakeOwner?
        ): ReleaseIntakeRepository {
            suspend fun <T> call(block: suspend (ReleaseIntakeApi) -> T): T {
                val before = currentOwner() ?: throw ApiFailure(com.garrimex.mobile.core.network.AppError.SessionExpired)
                // The owner is checked again once a token arrives, because it may change while
                // authorization suspends.
                return auth.authorized { token ->
                    if (currentOwner() != before) throw ApiFailure(com.garrimex.mobile.core.network.AppError.SessionExpired)
                    block(service.releaseIntake(token))
                }
            }
            return ReleaseIntakeRepository(object : ReleaseIntakeApi {
                override suspend fun submissions(cursor: String?) = call { it.submissions(cursor) }
                override suspend fun options() = call { it.options() }
                override suspend fun artists(query: String, page: Int) = call { it.artists(query, page) }
                override suspend fun submit(request: IntakePendingRequest) = call { it.submit(request) }
                override suspend fun receiptByClientSubmission(clientSubmissionId: String) =
                    call { it.receiptByClientSubmission(clientSubmissionId) }

                override suspend fun receipt(publicId: String) = call { it.receipt(publicId) }
            }, currentOwner)
        }
    }
}
