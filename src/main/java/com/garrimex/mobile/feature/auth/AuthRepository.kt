/*
 * Validates sign-in input locally, then authenticates by password or Google and stores the
 * returned credentials only if no newer auth attempt began meanwhile. Both sign-in paths call
 * beginAuthAttempt before the network call and writeIfAuthAttemptCurrent after it, throwing
 * CancellationException when superseded. Logout retires the local session first, uninterruptibly,
 * then notifies the server and ignores ApiFailure.
 */
package com.garrimex.mobile.feature.auth

import com.garrimex.mobile.core.auth.AuthCoordinator
import com.garrimex.mobile.core.auth.SessionRepository
import com.garrimex.mobile.core.model.Creator
import com.garrimex.mobile.core.model.SessionCredentials
import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError
import com.garrimex.mobile.core.network.MobileApiService
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * When googleSignInProvider is null, Google sign-in fails with GoogleUnavailable and logout skips
 * clearing the account selection.
 */
class AuthRepository(
    private val api: MobileApiService,
    private val sessions: SessionRepository,
    private val coordinator: AuthCoordinator,
    private val googleSignInProvider: GoogleSignInProvider? = null
) {
    suspend fun signIn(email: String, password: String): Creator {
        val normalizedEmail = email.trim()
        // Both fields are checked before throwing, so an invalid email with a 5-character password
        // reports both keys at once.
        val errors = buildMap {
            if (!isValidEmail(normalizedEmail)) put("email", listOf("Enter a valid email address."))
            // Length counts UTF-16 chars: 8 and 128 pass, 7 and 129 fail.
            if (password.length !in 8..128) put("password", listOf("Password must be 8 to 128 characters."))
        }
        if (errors.isNotEmpty()) throw ApiFailure(AppError.Validation(errors, "Correct the highlighted fields.", ""))
        // The attempt id is taken before the request, so a logout or newer sign-in during the call
        // makes the later write fail.
        val attemptId = sessions.beginAuthAttempt()
        val session = api.signIn(normalizedEmail, password)
        if (!sessions.writeIfAuthAttemptCurrent(attemptId, session.credentials)) {
            // A superseded result is treated as coroutine cancellation rather than as an
            // ApiFailure.
            throw CancellationException("Superseded sign-in")
        }
        return session.creator
    }

    suspend fun signInWithGoogle(): Creator? {
        val provider = googleSignInProvider ?: throw ApiFailure(AppError.GoogleUnavailable)
        return provider.withSignInAttempt {
            val attemptId = sessions.beginAuthAttempt()
            val challenge = api.googleChallenge()
            val token = when (val result = provider.signIn(challenge)) {
                is GoogleProviderResult.Token -> result.idToken
                // A user cancel returns null from the whole call instead of raising an error.
                GoogleProviderResult.Cancelled -> return@withSignInAttempt null
                GoogleProviderResult.Unavailable -> throw ApiFailure(AppError.GoogleUnavailable)
            }
            // Rechecks cancellation after the provider returns, so a cancelled caller never
            // exchanges the token.
            coroutineContext.ensureActive()
            val session = api.googleSignIn(token, challenge.challengeToken)
            if (!sessions.writeIfAuthAttemptCurrent(attemptId, session.credentials)) {
                throw CancellationException("Superseded sign-in")
            }
            session.creator
        }
    }

    suspend fun recoverPassword(email: String) {
        val normalizedEmail = email.trim()
        if (!isValidEmail(normalizedEmail)) {
            throw ApiFailure(
                AppError.Validation(
                    mapOf("email" to listOf("Enter a valid email address.")),
                    "Correct the highlighted fields.",
                    ""
                )
            )
        }
        api.recoverPassword(normalizedEmail)
    }

    suspend fun restore(): Creator? {
        // With no stored credentials, null is returned without a network call.
        sessions.read() ?: return null
        return coordinator.authorized(api::me)
    }

    suspend fun logout() {
        // A null result means no local session, so no server logout is sent.
        val credentials = retireLocalSession() ?: return
        try {
            api.logout(credentials.accessToken)
        } catch (_: ApiFailure) {
            // Server-side logout failure is ignored; the local session is already retired.
        }
    }

    suspend fun clearLocalSession() {
        retireLocalSession()
    }

    /**
     * NonCancellable lets clearing finish even if the caller is cancelled partway through logout.
     */
    private suspend fun retireLocalSession(): SessionCredentials? = withContext(NonCancellable) {
        sessions.retireCurrentSession {
            // Failures while clearing the Google account selection are ignored.
            try {
                googleSignInProvider?.clearSelection()
            } catch (_: Exception) {
            }
        }
    }
}

private const val INVALID_EMAIL = "Enter a valid email address."

/**
 * Only structure is checked: "a@b@c" fails the single-@ rule, " a@b" fails on whitespace, "a@"
 * fails on an empty domain, but "a@b" passes.
 */
private fun isValidEmail(email: String): Boolean =
    email.length in 1..255 &&
        email.none(Char::isWhitespace) &&
        email.count { it == '@' } == 1 &&
        email.substringBefore('@').isNotBlank() &&
        email.substringAfter('@').isNotBlank()
private const val INVALID_PASSWORD = "Password must be 8 to 128 characters."
private const val INVALID_FORM = "Correct the highlighted fields."
