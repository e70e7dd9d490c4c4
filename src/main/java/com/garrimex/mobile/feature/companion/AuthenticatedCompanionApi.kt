package com.garrimex.mobile.feature.companion

/**
 * Every public call goes through protected, so each request builds a new CompanionApi from the token
 * current at that moment. A failed CompanionResult reaches callers as an exception thrown inside
 * withAccessToken, not as a returned value.
 */
class AuthenticatedCompanionApi(
    private val service: CompanionService,
    private val authenticator: CompanionAuthenticator,
) {
    suspend fun sessions(): List<TrustedDevice> = protected { api -> api.sessions() }

    suspend fun revokeSession(id: String): Unit = protected { api -> api.revokeSession(id) }

    suspend fun search(
        query: String,
        types: Set<SearchType>,
        page: Int,
        pageSize: Int,
        snapshot: String?,
    ): SearchPage = protected { api -> api.search(query, types, page, pageSize, snapshot) }

    suspend fun release(id: String): ReleaseDetail = protected { api -> api.release(id) }

    suspend fun resolveDeepLink(path: String): DeepLinkResolution =
        protected { api -> api.resolveDeepLink(path) }

    suspend fun takedownCandidates(
        query: String,
        page: Int,
        target: String,
    ): TakedownPage<TakedownCandidate> = protected { api -> api.takedownCandidates(query, page, target) }

    suspend fun takedownHistory(page: Int): TakedownPage<TakedownHistoryItem> =
        protected { api -> api.takedownHistory(page) }

    suspend fun submitTakedown(command: TakedownCommand): TakedownHistoryItem =
        protected { api -> api.submitTakedown(command) }

    // Runs the call against an API bound to the current access token and unwraps its result.
    private suspend fun <T> protected(call: suspend (CompanionApi) -> CompanionResult<T>): T =
        authenticator.withAccessToken { token ->
            call(service.companion(token)).valueOrThrow()
        }
}
