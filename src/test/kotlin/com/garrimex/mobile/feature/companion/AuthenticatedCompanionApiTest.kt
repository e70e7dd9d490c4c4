package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.core.auth.AuthCoordinator
import com.garrimex.mobile.core.auth.SecureSessionStore
import com.garrimex.mobile.core.auth.SessionRepository
import com.garrimex.mobile.core.model.SessionCredentials
import com.garrimex.mobile.core.network.MobileApiService
import com.garrimex.mobile.core.network.MobileHttpTransport
import com.garrimex.mobile.core.network.RawResponse
import io.ktor.http.HttpMethod
import kotlin.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class AuthenticatedCompanionApiTest {
    private class RecordingTransport : MobileHttpTransport {
        val calls = mutableListOf<Pair<String, String?>>()
        override suspend fun execute(method: HttpMethod, path: String, body: String?, accessToken: String?): RawResponse {
            calls += path to accessToken
            return RawResponse(200, "{}", emptyMap())
        }
    }

    private class MemoryStore : SecureSessionStore {
        var value: String? = null
        override fun read(): String? = value
        override fun write(value: String) { this.value = value }
        override fun clear() { value = null }
    }

    private val transport = RecordingTransport()
    private val service = MobileApiService(transport)

    @Test
    fun callsReachTheServiceWithTheAuthorizedToken() = runBlocking {
        val sessions = SessionRepository(MemoryStore())
        sessions.write(
            SessionCredentials(
                accessToken = "ma_one.sig",
                refreshToken = "mr_one.sig",
                accessExpiresAt = Instant.parse("2030-01-01T00:00:00Z"),
                refreshExpiresAt = Instant.parse("2030-01-02T00:00:00Z"),
                absoluteExpiresAt = Instant.parse("2030-01-03T00:00:00Z"),
            ),
        )
        val api = AuthenticatedCompanionApi(service, AuthCoordinator(sessions) { error("no refresh expected") })

        val result = api.markRead("ntf_1")

        assertEquals(CompanionResult.Success(Unit), result)
        assertEquals(listOf("/api/mobile/v1/notifications/ntf_1/read" to "ma_one.sig"), transport.calls)
    }

    @Test
    fun markingTheInboxReadWithoutAWindowStillStartsTheQuery() = runBlocking {
        service.companion("ma_one.sig").markInboxRead(NotificationReadAllRequest(windowDays = null, snapshot = "s1", category = "release"))
        service.companion("ma_one.sig").markInboxRead(NotificationReadAllRequest(windowDays = 30))
        service.companion("ma_one.sig").markInboxRead(NotificationReadAllRequest(windowDays = null))

        assertEquals(
            listOf(
                "/api/mobile/v1/notifications/read-all?snapshot=s1&category=release&page_size=25&filter=all",
                "/api/mobile/v1/notifications/read-all?window_days=30",
                "/api/mobile/v1/notifications/read-all",
            ),
            transport.calls.map { it.first },
        )
    }
}
