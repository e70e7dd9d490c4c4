/*
 * Runs account-center requests against the mobile API, wrapping each token-bearing call in the
 * coordinator's authorized block, which supplies the token. Google setting changes and connections
 * go through securityChangeAuthorized instead. That call gets the request, a predicate that says
 * from the response whether the session was retired, and a cleanup that clears the provider's
 * cached Google selection.
 */
package com.garrimex.mobile.feature.account

import com.garrimex.mobile.core.auth.AuthCoordinator
import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError
import com.garrimex.mobile.core.network.MobileApiService
import com.garrimex.mobile.feature.auth.GoogleProviderResult
import com.garrimex.mobile.feature.auth.GoogleSignInProvider
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

class AuthenticatedAccountCenterOperations(
    internal val api: MobileApiService,
    private val coordinator: AuthCoordinator,
    private val provider: GoogleSignInProvider?,
) : AccountCenterOperations {
    override suspend fun google(): GoogleSettings = coordinator.authorized { api.accountGoogle(it) }

    override suspend fun history(page: Int): SessionHistory =
        coordinator.authorized { api.accountHistory(page, it) }

    override suspend fun session(id: String): SessionRecord =
        coordinator.authorized { api.accountSession(id, it) }

    override suspend fun support(locale: String): SupportContent =
        coordinator.authorized { api.accountSupport(locale, it) }

    /**
     * Legal documents are fetched without a token, so they bypass the coordinator.
     */
    override suspend fun legal(kind: LegalKind): LegalDocument = api.accountLegal(kind)

    /**
     * The retirement check reads signedOut straight from the non-null response.
     */
    override suspend fun changeGoogle(enabled: Boolean, disconnect: Boolean, password: String): GoogleSettings? =
        coordinator.securityChangeAuthorized(
            call = { token -> api.accountGoogleChange(enabled, disconnect, password, token) },
            retiresSession = { it.signedOut },
            // Clearing the cached Google account is best effort; failures are ignored.
            cleanup = {
                try {
                    provider?.clearSelection()
                } catch (e: Exception) {
                }
            },
        )

    /**
     * Returns null when the user cancels Google sign-in, so callers must treat null as no change.
     */
    override suspend fun connectGoogle(): GoogleSettings? {
        // With no provider configured, this fails with GoogleUnavailable before any challenge is
        // requested.
        val googleProvider = provider ?: throw ApiFailure(AppError.GoogleUnavailable)
        return googleProvider.withSignInAttempt {
            coordinator.securityChangeAuthorized<GoogleSettings?>(
                call = { token ->
                    val challenge = api.accountGoogleChallenge(token)
                    when (val result = googleProvider.signIn(challenge)) {
                        // On cancel, no connect request is sent and null flows back out through
                        // the coordinator.
                        GoogleProviderResult.Cancelled -> null
                        GoogleProviderResult.Unavailable -> throw ApiFailure(AppError.GoogleUnavailable)
                        is GoogleProviderResult.Token -> {
                            // Don't send the token if the sign-in attempt was cancelled meanwhile.
                            coroutineContext.ensureActive()
                            // The server gets both the Google ID token and the challenge token it
                            // issued earlier, tying this sign-in to that challenge.
                            api.accountGoogleConnect(result.idToken, challenge.challengeToken, token)
                        }
                    }
                },
                retiresSession = { it?.signedOut == true },
                // Clearing the cached Google account is best effort; failures are ignored.
                cleanup = {
                    try {
                        googleProvider.clearSelection()
                    } catch (e: Exception) {
                    }
                },
            )
        }
    }
}
