package com.garrimex.mobile.core.auth

import com.garrimex.mobile.core.model.AuthenticatedSession
import com.garrimex.mobile.core.model.SessionCredentials
import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Coordinates process-local access-token recovery for protected calls.
 *
 * Protected calls may run concurrently. Callers that observed the same generation and credentials
 * share one refresh wave: after a [AppError.SessionExpired] failure, the first caller to reach the
 * wave runs the refresh and publishes its outcome, the others wait for it, and each caller then
 * replays its call once with the credentials current for its generation. Wave membership is
 * released on every exit path, including when the caller is cancelled.
 */
class AuthCoordinator(
    private val sessions: SessionRepository,
    private val refreshCall: suspend (String) -> AuthenticatedSession,
) {
    private class SupersededAuthAttempt : Exception()

    suspend fun <T> authorized(call: suspend (String) -> T): T =
        authorizedWithSnapshot { call(it.accessToken) }

    private suspend fun <T> authorizedWithSnapshot(
        call: suspend (SessionCredentials) -> T,
    ): T {
        val (generation, snapshot) = sessions.authorizationSnapshot()
        // Without a session, the call fails before registering, so no wave entry is left behind.
        val attempted = snapshot ?: throw ApiFailure(AppError.SessionExpired)
        val key = generation to attempted
        val wave = register(key)
        try {
            return call(attempted)
        } catch (failure: ApiFailure) {
            if (failure.error != AppError.SessionExpired) throw failure

            refreshOrObserve(attempted, generation, wave)
            // The owner publishes its outcome even when cancelled, so a cancelled caller must stop
            // here rather than replay.
            currentCoroutineContext().ensureActive()

            val replacement = sessions.credentialsForGeneration(generation)
                ?: throw ApiFailure(AppError.SessionExpired)
            // Only one replay. A second SessionExpired clears the session and propagates, with no
            // further refresh.
            return replayOnce(replacement, generation, call)
        } finally {
            // Error propagation can resume this coroutine in a cancelled context. The live wave
            // membership must still be released before the invocation truly exits.
            withContext(NonCancellable) { unregister(key, wave) }
        }
    }

    suspend fun replaceSessionAuthorized(
        call: suspend (SessionCredentials) -> AuthenticatedSession,
    ): AuthenticatedSession? {
        val attempt = sessions.beginAuthAttempt()
        return try {
            val result = authorizedWithSnapshot { attempted ->
                if (!sessions.isAuthAttemptCurrent(attempt)) throw SupersededAuthAttempt()
                // Returns the credentials actually used, which may be the replay credentials, so
                // the replacement compares against them.
                attempted to call(attempted)
            }
            currentCoroutineContext().ensureActive()
            val (attempted, authenticated) = result
            authenticated.takeIf {
                sessions.replaceIfAuthAttemptCurrent(attempt, attempted, it.credentials)
            }
        } catch (_: RetiredAuthenticationSession) {
            null
        } catch (_: SupersededAuthAttempt) {
            null
        } catch (cancellation: CancellationException) {
            // Cancellation is rethrown before the general catch so it is never turned into null.
            throw cancellation
        } catch (error: Throwable) {
            // Once another attempt has begun, a failure from this one becomes null instead of an
            // error.
            if (!sessions.isAuthAttemptCurrent(attempt)) null else throw error
        }
    }

    /**
     * Runs [call] within a newly begun authentication attempt. When [retiresSession] accepts the
     * result, the session is retired through [cleanup] without cancellation, and the result is
     * returned only if that retirement happened for the still-current attempt. Otherwise the result
     * is returned only while the attempt is still current.
     *
     * The attempt is begun before the call runs; a superseded attempt yields null.
     */
    suspend fun <T> securityChangeAuthorized(
        call: suspend (String) -> T,
        retiresSession: (T) -> Boolean,
        cleanup: suspend () -> Unit,
    ): T? {
        val attempt = sessions.beginAuthAttempt()
        return try {
            val (scopedCredentials, value) = authorizedWithSnapshot { attempted ->
                if (!sessions.isAuthAttemptCurrent(attempt)) throw SupersededAuthAttempt()
                attempted to call(attempted.accessToken)
            }
            currentCoroutineContext().ensureActive()
            if (retiresSession(value)) {
                // The retirement check and cleanup finish even if the caller is cancelled.
                val confirmedLocalState = withContext(NonCancellable) {
                    sessions.retireIfAuthAttemptCurrent(attempt, scopedCredentials, cleanup)
                }
                if (confirmedLocalState) value else null
            } else {
                value.takeIf { sessions.isAuthAttemptCurrent(attempt) }
            }
        } catch (_: RetiredAuthenticationSession) {
            null
        } catch (_: SupersededAuthAttempt) {
            null
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Throwable) {
            if (!sessions.isAuthAttemptCurrent(attempt)) null else throw error
        }
    }

    private class RefreshWave {
        var activeCallers: Int = 0
        var terminal: CompletableDeferred<Result<SessionCredentials>>? = null
    }

    private val coordinationMutex = Mutex()
    /**
     * Wave membership is keyed by generation plus the exact credentials used. Callers with a
     * different snapshot never share a refresh.
     */
    private val waves = linkedMapOf<Pair<Long, SessionCredentials>, RefreshWave>()

    private suspend fun register(key: Pair<Long, SessionCredentials>): RefreshWave =
        coordinationMutex.withLock {
            waves.getOrPut(key) { RefreshWave() }.also { it.activeCallers++ }
        }

    private suspend fun unregister(key: Pair<Long, SessionCredentials>, wave: RefreshWave) {
        coordinationMutex.withLock {
            wave.activeCallers--
            if (wave.activeCallers == 0 && waves[key] === wave) {
                waves.remove(key)
            }
        }
    }

    private suspend fun refreshOrObserve(
        attempted: SessionCredentials,
        generation: Long,
        wave: RefreshWave,
    ): SessionCredentials {
        val shared = coordinationMutex.withLock {
            val existing = wave.terminal
            if (existing != null) {
                SharedRefresh(existing, owner = false)
            } else {
                val created = CompletableDeferred<Result<SessionCredentials>>()
                wave.terminal = created
                SharedRefresh(created, owner = true)
            }
        }

        // Waiters rethrow whatever failure the owner published, including its cancellation.
        if (!shared.owner) return shared.terminal.await().getOrThrow()

        val outcome = try {
            produceRefreshOutcome(attempted, generation)
        } catch (throwable: Throwable) {
            Result.failure<SessionCredentials>(throwable)
        }

        // Publish regardless of the initiating caller's cancellation state.
        withContext(NonCancellable) {
            shared.terminal.complete(outcome)
        }

        return outcome.getOrThrow()
    }

    private suspend fun produceRefreshOutcome(
        attempted: SessionCredentials,
        generation: Long,
    ): Result<SessionCredentials> {
        val current = sessions.credentialsForGeneration(generation)
            ?: return Result.failure(ApiFailure(AppError.SessionExpired))
        // Credentials for this generation have already changed since the snapshot, so they are
        // reused and no refresh call is made.
        if (current != attempted) return Result.success(current)

        return try {
            val rotated = refreshCall(attempted.refreshToken).credentials
            // Once the refresh call has returned rotated credentials, they are stored even if the
            // caller is cancelled. Otherwise the session would keep the credentials that were just
            // replaced.
            withContext(NonCancellable) {
                // If the swap loses to another change in this generation, the credentials that won
                // are used instead.
                if (sessions.replaceIfCurrent(attempted, rotated, generation)) {
                    Result.success(rotated)
                } else {
                    val replacement = sessions.credentialsForGeneration(generation)
                    if (replacement != null) Result.success(replacement)
                    else Result.failure(ApiFailure(AppError.SessionExpired))
                }
            }
        } catch (cancellation: CancellationException) {
            Result.failure(cancellation)
        } catch (failure: ApiFailure) {
            if (failure.error == AppError.SessionExpired) {
                // Clears only if the attempted credentials are still current, so a newer session
                // survives.
                withContext(NonCancellable) { sessions.clearIfCurrent(attempted, generation) }
            }
            Result.failure(failure)
        } catch (throwable: Throwable) {
            Result.failure(throwable)
        }
    }

    private suspend fun <T> replayOnce(
        credentials: SessionCredentials,
        generation: Long,
        call: suspend (SessionCredentials) -> T,
    ): T = try {
        call(credentials)
    } catch (failure: ApiFailure) {
        if (failure.error == AppError.SessionExpired) {
            // Clears only if the replay credentials are still current for the generation.
            withContext(NonCancellable) { sessions.clearIfCurrent(credentials, generation) }
        }
        throw failure
    }

    internal data class SharedRefresh(
        val terminal: CompletableDeferred<Result<SessionCredentials>>,
        val owner: Boolean,
    )
}
