/*
 * Persists session credentials as JSON in a SecureSessionStore, with every public operation
 * serialized by one Mutex. Conditional methods check a counter, the stored credentials, or both,
 * before writing or clearing, so stale callers get false instead of overwriting newer state.
 * Credentials are validated on every write and every read, and stored data that fails decoding or
 * validation is wiped and read as no session.
 */
package com.garrimex.mobile.core.auth

import com.garrimex.mobile.core.model.SessionCredentials
import com.garrimex.mobile.core.network.mobileJson
import kotlin.text.Regex
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * An access token needs the "ma_" prefix, a run without dots, one dot, then only letters, digits,
 * '_' or '-': "ma_x.Ab-9" passes and "ma_x.a.b" fails.
 */
private val ACCESS_TOKEN_PATTERN = Regex("^ma_[^.]+\\.[A-Za-z0-9_-]+$")

/**
 * Same shape as the access token, but with the "mr_" prefix.
 */
private val REFRESH_TOKEN_PATTERN = Regex("^mr_[^.]+\\.[A-Za-z0-9_-]+$")

class SessionRepository(
    private val secureStore: SecureSessionStore,
    private val mutex: Mutex = Mutex(),
) {
    // Login/refresh attempts receive an epoch when they begin. Any local session
    // mutation advances it, so an attempt can only commit while it is still the
    // latest one.
    private var authEpoch: Long = 0
    // Advanced by every session mutation except replaceIfCurrent, so callers can
    // tell whether the session they observed has since been retired.
    private var sessionGeneration: Long = 0

    // Reading both values under one lock keeps the generation consistent with the credentials for
    // a later credentialsForGeneration call.
    internal suspend fun authorizationSnapshot(): Pair<Long, SessionCredentials?> = mutex.withLock {
        sessionGeneration to readLocked()
    }

    internal suspend fun credentialsForGeneration(generation: Long): SessionCredentials? = mutex.withLock {
        readLocked().also { credentials ->
            if (credentials != null && generation != sessionGeneration) {
                throw RetiredAuthenticationSession()
            }
        }
    }

    suspend fun beginAuthAttempt(): Long = mutex.withLock {
        // A cancelled caller throws before the bump, so it neither gets an attempt nor invalidates
        // the one in flight. For example, epoch 4 returns 5, and any holder of 4 can then no
        // longer commit.
        currentCoroutineContext().ensureActive()
        authEpoch += 1
        authEpoch
    }

    suspend fun isAuthAttemptCurrent(attempt: Long): Boolean = mutex.withLock {
        attempt == authEpoch
    }

    suspend fun writeIfAuthAttemptCurrent(attempt: Long, credentials: SessionCredentials): Boolean =
        mutex.withLock {
            // A cancelled caller abandons the attempt before committing any session.
            currentCoroutineContext().ensureActive()
            if (attempt != authEpoch) return@withLock false
            // Invalid credentials throw here, before anything is written, leaving the store and
            // counters untouched.
            requireValidOrdering(credentials)
            secureStore.write(mobileJson.encodeToString(StoredSessionCredentials.from(credentials)))
            // Advancing after the commit makes the attempt single-use: attempt 5 commits, the
            // epoch becomes 6, and a second commit with 5 returns false.
            authEpoch += 1
            sessionGeneration += 1
            true
        }

    suspend fun replaceIfAuthAttemptCurrent(
        attempt: Long,
        expected: SessionCredentials,
        replacement: SessionCredentials,
    ): Boolean = mutex.withLock {
        currentCoroutineContext().ensureActive()
        // Besides being current, the attempt only applies if the stored session still equals the
        // one it started from.
        if (attempt != authEpoch || readLocked() != expected) return@withLock false
        requireValidOrdering(replacement)
        secureStore.write(mobileJson.encodeToString(StoredSessionCredentials.from(replacement)))
        authEpoch += 1
        sessionGeneration += 1
        true
    }

    suspend fun read(): SessionCredentials? = mutex.withLock { readLocked() }

    suspend fun write(credentials: SessionCredentials) = mutex.withLock {
        // Counters advance before validation, so even a write that throws on bad credentials
        // retires pending attempts and observed generations.
        authEpoch += 1
        sessionGeneration += 1
        requireValidOrdering(credentials)
        val stored = mobileJson.encodeToString(StoredSessionCredentials.from(credentials))
        secureStore.write(stored)
    }

    suspend fun clear() = mutex.withLock {
        authEpoch += 1
        sessionGeneration += 1
        secureStore.clear()
    }

    suspend fun retireCurrentSession(cleanup: suspend () -> Unit): SessionCredentials? =
        mutex.withLock {
            // Decode and validation failures are absorbed by readLocked, so this catch sees only
            // errors from the store's own read.
            val observed = try {
                readLocked()
            } catch (exception: Throwable) {
                authEpoch += 1
                sessionGeneration += 1
                secureStore.clear()
                // Cleanup runs while the mutex is held, and kotlinx Mutex is not reentrant, so
                // cleanup must not call back into this repository.
                cleanup()
                throw exception
            }
            authEpoch += 1
            sessionGeneration += 1
            secureStore.clear()
            cleanup()
            observed
        }

    suspend fun retireIfAuthAttemptCurrent(
        attempt: Long,
        expected: SessionCredentials?,
        cleanup: suspend () -> Unit,
    ): Boolean = mutex.withLock {
        // Passing a null expected means the retire happens only while no session is stored.
        if (attempt != authEpoch || readLocked() != expected) return@withLock false
        authEpoch += 1
        sessionGeneration += 1
        secureStore.clear()
        cleanup()
        true
    }

    // An optional generation additionally requires that no session mutation
    // happened since the caller observed that generation.
    suspend fun replaceIfCurrent(
        expected: SessionCredentials?,
        replacement: SessionCredentials,
        generation: Long? = null,
    ): Boolean = mutex.withLock {
        if (generation != null && generation != sessionGeneration) return@withLock false
        // With a null expected, this writes a new session only if none is stored, still without
        // advancing either counter.
        if (readLocked() != expected) return@withLock false
        requireValidOrdering(replacement)
        secureStore.write(mobileJson.encodeToString(StoredSessionCredentials.from(replacement)))
        true
    }

    suspend fun clearIfCurrent(
        expected: SessionCredentials?,
        generation: Long? = null,
    ): Boolean = mutex.withLock {
        // Unlike replaceIfCurrent, a successful conditional clear advances both counters.
        if (generation != null && generation != sessionGeneration) return@withLock false
        if (readLocked() != expected) return@withLock false
        authEpoch += 1
        sessionGeneration += 1
        secureStore.clear()
        true
    }

    private fun readLocked(): SessionCredentials? {
        val raw = secureStore.read() ?: return null
        return try {
            mobileJson.decodeFromString<StoredSessionCredentials>(raw).toDomain()
                .also(::requireValidOrdering)
        } catch (_: Exception) {
            // Any decode or validation exception wipes the stored value, so later reads also see
            // no session rather than failing again.
            secureStore.clear()
            null
        }
    }

    private fun requireValidOrdering(credentials: SessionCredentials) {
        // Rejects tokens outside the expected format and out-of-order expiries.
        require(ACCESS_TOKEN_PATTERN.matches(credentials.accessToken)) {
            "Stored access token is outside the session contract"
        }
        require(REFRESH_TOKEN_PATTERN.matches(credentials.refreshToken)) {
            "Stored refresh token is outside the session contract"
        }
        // Equal expiries are allowed: access 100, refresh 200 and absolute 150 pass this check and
        // fail the next.
        require(credentials.accessExpiresAt <= credentials.refreshExpiresAt) {
            "Session credential expiry order is invalid"
        }
        require(credentials.refreshExpiresAt <= credentials.absoluteExpiresAt) {
            "Session credential expiry order is invalid"
        }
    }
}
