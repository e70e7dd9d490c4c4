/*
 * Wraps a token-scoped CompanionApi built by MobileApiService so that each companion call is made
 * with a token supplied by AuthCoordinator. Every override except changePassword passes a lambda
 * to the shared protected helper. That helper runs the same-named method on the per-token API,
 * unwraps its result and re-wraps it as a success, so callers get either the value or a mapped
 * CompanionResult.Failure. changePassword instead goes through replaceSessionAuthorized and
 * reports whether a session came back.
 */
package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.core.auth.AuthCoordinator
import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.MobileApiService

/**
 * CompanionApi whose calls run through AuthCoordinator; an ApiFailure becomes CompanionResult.Failure
 * instead of propagating, while any other exception is not caught here.
 */
class AuthenticatedCompanionApi(
    private val service: MobileApiService,
    private val coordinator: AuthCoordinator,
) : CompanionApi {
    // Runs the call under authorization, wraps its outcome as a success and maps API failures to a failed result.
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> protected(call: suspend CompanionApi.() -> CompanionResult<T>): CompanionResult<T> = try {
        // Each invocation builds a new CompanionApi from the coordinator's token through
        // service.companion and runs call on it. valueOrThrow then unwraps that result, so an
        // ApiFailure it throws ends in the catch below.
        CompanionResult.Success(coordinator.authorized { token -> service.companion(token).call().valueOrThrow() }) as CompanionResult<T>
    } catch (failure: ApiFailure) { CompanionResult.Failure(failure.error.companionFailure()) }

    /**
     * Inside protected, this call resolves to the token-scoped API given as the lambda receiver,
     * which is the nearest implicit receiver, not to this override, so it does not recurse. The
     * same holds for every override below.
     */
    override suspend fun catalog(page: Int, pageSize: Int, status: ReleaseStatus?, snapshot: String?) =
        protected { catalog(page, pageSize, status, snapshot) }

    override suspend fun takedownCandidates(
        query: String,
        page: Int,
        target: String?,
    ) = protected { takedownCandidates(query, page, target) }

    override suspend fun takedownHistory(page: Int) = protected { takedownHistory(page) }

    override suspend fun submitTakedown(command: TakedownCommand) = protected { submitTakedown(command) }

    override suspend fun cancelTakedown(id: String) = protected { cancelTakedown(id) }
    override suspend fun library(query: LibraryQuery, page: Int, pageSize: Int, snapshot: String?) =
        protected { library(query, page, pageSize, snapshot) }

    override suspend fun libraryRelease(id: String) = protected { libraryRelease(id) }

    override suspend fun libraryTrack(releaseId: String, trackId: String) =
        protected { libraryTrack(releaseId, trackId) }

    override suspend fun release(id: String) = protected { release(id) }

    override suspend fun track(
        releaseId: String,
        trackId: String,
    ) = protected { track(releaseId, trackId) }
    override suspend fun search(
        query: String,
        types: Set<SearchType>,
        page: Int,
        pageSize: Int,
        snapshot: String?,
    ) = protected { search(query, types, page, pageSize, snapshot) }
    override suspend fun notifications(page: Int, pageSize: Int, unread: Boolean, snapshot: String?) =
        protected { notifications(page, pageSize, unread, snapshot) }

    override suspend fun inbox(page: Int, pageSize: Int, category: String, snapshot: String?) =
        protected { inbox(page, pageSize, category, snapshot) }

    override suspend fun markAllNotificationsRead(windowDays: Int?) = protected { markAllNotificationsRead(windowDays) }

    override suspend fun markInboxRead(request: NotificationReadAllRequest) = protected { markInboxRead(request) }

    override suspend fun markRead(id: String) = protected { markRead(id) }

    override suspend fun profile() = protected { profile() }

    override suspend fun teamAccess() = protected { teamAccess() }
    override suspend fun updateProfile(request: ProfileUpdateRequest) = protected { updateProfile(request) }

    override suspend fun updateContact(request: ContactUpdateRequest) = protected { updateContact(request) }

    override suspend fun preferences() = protected { preferences() }

    override suspend fun updatePreferences(request: PreferencesUpdateRequest) = protected { updatePreferences(request) }

    override suspend fun sessions() = protected { sessions() }

    override suspend fun revokeSession(id: String) = protected { revokeSession(id) }

    /**
     * This is kept out of protected because its result is shaped from the session the coordinator
     * returns rather than from a CompanionResult produced by the token-scoped API.
     */
    override suspend fun changePassword(request: PasswordChangeRequest): CompanionResult<PasswordChangeOutcome> = try {
        // replaceSessionAuthorized hands the current credentials to the lambda, and their
        // accessToken authorizes the password change request.
        val session = coordinator.replaceSessionAuthorized { credentials ->
            service.changePasswordSession(request, credentials.accessToken)
        }
        // A non-null session yields Installed carrying its creator, and a null one yields
        // Superseded. Both are reported as successes, so only an ApiFailure produces a failed
        // result.
        CompanionResult.Success(
            session?.let { PasswordChangeOutcome.Installed(it.creator) } ?: PasswordChangeOutcome.Superseded,
        )
    } catch (failure: ApiFailure) { CompanionResult.Failure(failure.error.companionFailure()) }

    override suspend fun resolveDeepLink(path: String) = protected { resolveDeepLink(path) }
}
