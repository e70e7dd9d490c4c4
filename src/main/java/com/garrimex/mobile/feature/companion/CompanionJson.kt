/*
 * Turns the companion feature's JSON responses into domain models, and builds JSON bodies for its
 * write requests, using one strict Json configuration. Single-item responses pass through
 * decodeEnvelope, which checks the request id before the data is mapped with the current time.
 * Page responses are read with CompanionPageEnvelope and their own page mappers, and search also
 * takes the allowed hosts. Some decoders reuse others because the server answers in the same
 * shape. Update encoders drop nulls, and the password encoder adds a fixed flag.
 */
package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.core.model.ApiEnvelope
import com.garrimex.mobile.core.platform.ApprovedMobilePublicHosts
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer

object CompanionJson {
    /**
     * Unknown keys, lenient syntax or mistyped values make decoding throw instead of being ignored
     * or coerced. Because explicitNulls is true, null fields are encoded as JSON null, so the
     * partial-update encoders strip them.
     */
    private val json = Json { ignoreUnknownKeys = false; explicitNulls = true; isLenient = false; coerceInputValues = false }
    /**
     * Accepts only the 8-4-4-4-12 hex shape in either case, anchored at both ends, so extra text
     * before or after fails.
     */
    private val REQUEST_ID = Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")

    /**
     * Page responses skip decodeEnvelope, so the request id check in this object does not run for
     * them.
     */
    fun decodeCatalog(value: String, now: Instant = Clock.System.now()): CatalogPage = json.decodeFromString(CompanionPageEnvelope.serializer(CatalogDto.serializer()), value).toCatalogPage(now)
    fun decodeRelease(value: String, now: Instant = Clock.System.now()): ReleaseDetail = json.decodeEnvelope<ReleaseDetailDto>(value).toDomain(now)
    fun decodeTrack(value: String, now: Instant = Clock.System.now()): TrackDetail = json.decodeEnvelope<TrackDetailDto>(value).toDomain(now)
    fun decodeLibraryRelease(value: String, now: Instant = Clock.System.now()): ReleaseDetail = json.decodeEnvelope<LibraryReleaseDto>(value).toDomain(now)
    fun decodeLibraryTrack(value: String, now: Instant = Clock.System.now()): TrackDetail = json.decodeEnvelope<LibraryTrackDto>(value).toTrackDetail(now)
    /**
     * allowedHosts defaults to ApprovedMobilePublicHosts and is passed on to toSearchPage along
     * with now.
     */
    fun decodeSearch(value: String, now: Instant = Clock.System.now(), allowedHosts: Set<String> = ApprovedMobilePublicHosts): SearchPage = json.decodeFromString(CompanionPageEnvelope.serializer(SearchDto.serializer()), value).toSearchPage(now, allowedHosts)
    fun decodeNotifications(value: String, now: Instant = Clock.System.now()): NotificationPage = json.decodeFromString(CompanionPageEnvelope.serializer(NotificationsDto.serializer()), value).toNotificationPage(now)
    fun decodeProfile(value: String, now: Instant = Clock.System.now()): Profile = json.decodeEnvelope<ProfileDto>(value).toDomain(now)
    fun decodeTeamAccess(value: String): TeamAccess = json.decodeEnvelope<TeamAccessDto>(value).toDomain()
    fun decodePreferences(value: String, now: Instant = Clock.System.now()): NotificationPreferences = json.decodeEnvelope<PreferencesDto>(value).toDomain()
    /**
     * Each session item is mapped on its own, so an empty items list gives an empty result.
     */
    fun decodeSessions(value: String): List<TrustedDevice> = json.decodeEnvelope<SessionsDto>(value).items.map { it.toDomain() }
    fun decodeDeepLink(value: String): DeepLinkResolution = json.decodeEnvelope<DeepLinkResolutionDto>(value).toDomain()
    /** The release library answers in the catalog's page shape. */
    fun decodeLibraryPage(value: String, now: Instant = Clock.System.now()): CatalogPage = decodeCatalog(value, now)
    /** An inbox page is a notifications page read for one category and window. */
    fun decodeInbox(value: String, now: Instant = Clock.System.now()): NotificationPage = decodeNotifications(value, now)
    /** Profile writes answer with the whole updated profile. */
    fun decodeUpdatedProfile(value: String, now: Instant = Clock.System.now()): Profile = decodeProfile(value, now)
    /** Preference writes answer with the whole updated preferences. */
    fun decodeUpdatedPreferences(value: String): NotificationPreferences = decodePreferences(value)

    // Null fields are left out of the encoded body.
    fun encodeProfileUpdate(request: ProfileUpdateRequest): String = JsonObject(json.encodeToJsonElement(ProfileUpdateRequest.serializer(), request).jsonObject.filterValues { it != JsonNull }).toString()
    /**
     * For example, a request with one null field encodes without that key at all, rather than
     * sending it as null.
     */
    fun encodeContactUpdate(request: ContactUpdateRequest): String = JsonObject(json.encodeToJsonElement(ContactUpdateRequest.serializer(), request).jsonObject.filterValues { it != JsonNull }).toString()
    /**
     * replace_session is added after encoding, and Map.plus overwrites any key of the same name,
     * so the body always carries true.
     */
    fun encodePasswordChange(request: PasswordChangeRequest): String = JsonObject(json.encodeToJsonElement(PasswordChangeRequest.serializer(), request).jsonObject + ("replace_session" to JsonPrimitive(true))).toString()
    /**
     * Nothing is filtered here, so null fields are sent as explicit JSON null.
     */
    fun encodePreferencesUpdate(request: PreferencesUpdateRequest): String = json.encodeToString(PreferencesUpdateRequest.serializer(), request)

    /**
     * T's serializer is looked up from this Json's module. A malformed request id throws
     * IllegalArgumentException, so data from such an envelope is never returned.
     */
    private inline fun <reified T> Json.decodeEnvelope(value: String): T {
        val envelope = decodeFromString(ApiEnvelope.serializer(serializersModule.serializer<T>()), value); require(REQUEST_ID.matches(envelope.meta.requestId)) { "request_id must be a UUID" }; return envelope.data
    }
}
