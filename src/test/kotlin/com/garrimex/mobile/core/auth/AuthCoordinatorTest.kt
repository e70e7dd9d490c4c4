/*
 * Checks AuthCoordinator.authorized against an in-memory session store. Two calls that fail with
 * SessionExpired at the same time must share one refresh and each retry once with the new token,
 * and a retry that expires again must clear the stored session.
 */
package com.garrimex.mobile.core.auth

import com.garrimex.mobile.core.model.AuthenticatedSession
import com.garrimex.mobile.core.model.Creator
import com.garrimex.mobile.core.model.CreatorLocale
import com.garrimex.mobile.core.model.CreatorTier
import com.garrimex.mobile.core.model.SessionCredentials
import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError
import java.util.concurrent.atomic.AtomicInteger
import kotlin.time.Instant
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test

class AuthCoordinatorTest {
    /**
     * Keeps the stored string in a field so tests can read back what SessionRepository wrote.
     */
    private class MemoryStore : SecureSessionStore {
        var value: String? = null
        override fun read(): String? = value
        override fun write(value: String) { this.value = value }
        override fun clear() { value = null }
    }

    private val creator = Creator("crt_1", "Aye", "aye@example.com", CreatorLocale.ENGLISH, CreatorTier.MEMBER, false)

    private fun credentials(tag: String) = SessionCredentials(
        accessToken = "ma_$tag.sig",
        refreshToken = "mr_$tag.sig",
        accessExpiresAt = Instant.parse("2030-01-01T00:00:00Z"),
        refreshExpiresAt = Instant.parse("2030-01-02T00:00:00Z"),
        absoluteExpiresAt = Instant.parse("2030-01-03T00:00:00Z"),
    )

    @Test
    fun concurrentExpiredCallsShareOneRefreshAndRetryOnce() = runBlocking {
        val sessions = SessionRepository(MemoryStore())
        sessions.write(credentials("old"))
        val refreshes = AtomicInteger()
        // The refresh lambda checks that it was given the old refresh token and counts its calls.
        val coordinator = AuthCoordinator(sessions) { refreshToken ->
            assertEquals("mr_old.sig", refreshToken)
            refreshes.incrementAndGet()
            AuthenticatedSession(credentials("new"), creator)
        }
        // This acts as a two-party barrier: each call that sees the old token waits until both
        // calls have seen it. Both therefore hold the old token before either fails, which forces
        // the coordinator to merge two concurrent expiries.
        val bothStarted = CompletableDeferred<Unit>()
        val started = AtomicInteger()
        val results = List(2) {
            async {
                coordinator.authorized { token ->
                    if (token == "ma_old.sig") {
                        if (started.incrementAndGet() == 2) bothStarted.complete(Unit)
                        bothStarted.await()
                        throw ApiFailure(AppError.SessionExpired)
                    }
                    token
                }
            }
        }.awaitAll()

        // Both retries returned the new access token, the refresh ran once, and the new
        // credentials were stored.
        assertEquals(listOf("ma_new.sig", "ma_new.sig"), results)
        assertEquals(1, refreshes.get())
        assertEquals(credentials("new"), sessions.read())
    }

    @Test
    fun aSecondExpiryAfterTheRefreshClearsTheSession() = runBlocking {
        val sessions = SessionRepository(MemoryStore())
        sessions.write(credentials("old"))
        val coordinator = AuthCoordinator(sessions) { AuthenticatedSession(credentials("new"), creator) }
        try {
            // The block fails with every token, so the retry after the refresh fails too. The
            // error comes out unchanged and the store is left empty.
            coordinator.authorized<Unit> { throw ApiFailure(AppError.SessionExpired) }
            fail("Expected the replay to fail")
        } catch (failure: ApiFailure) {
            assertEquals(AppError.SessionExpired, failure.error)
        }
        assertNull(sessions.read())
    }
}
