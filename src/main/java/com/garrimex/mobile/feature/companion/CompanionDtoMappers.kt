package com.garrimex.mobile.feature.companion

import java.net.URI
import kotlin.time.Instant

private val PAGE_REQUEST_ID = Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")

/**
 * Release and track statuses arrive as lowercase words; anything else fails the mapping.
 */
private fun String.toReleaseStatus(): ReleaseStatus =
    when (this) {
        "draft" -> ReleaseStatus.Draft
        "review" -> ReleaseStatus.Review
        "scheduled" -> ReleaseStatus.Scheduled
        "live" -> ReleaseStatus.Live
        "takedown" -> ReleaseStatus.Takedown
        else -> error("Unknown release status: $this")
    }

/**
 * Paged responses carry their request id in meta; a non-UUID id fails the page.
 */
internal fun PageMetaDto.toDomain(): PageMeta {
    require(PAGE_REQUEST_ID.matches(requestId)) { "request_id must be a UUID" }
    return PageMeta(
        currentPage = currentPage,
        pageSize = pageSize,
        totalPages = totalPages,
        hasNextPage = hasNextPage,
        sort = sort,
        asOf = asOf,
        snapshotExpiresAt = snapshotExpiresAt,
    )
}

internal fun ReleaseCardDto.toDomain(now: Instant): ReleaseCard =
    ReleaseCard(
        id = publicId,
        title = title,
        status = status.toReleaseStatus(),
        releaseDate = releaseDate,
        artwork = artwork?.toDomain(now, UrlPurpose.ReleaseArtwork),
        distributionDraftId = distributionDraftId,
        catalogueStatus = CatalogueStatus.fromWire(catalogueStatus),
        artistNames = artistNames,
        releaseType = releaseType,
        trackCount = trackCount,
        role = role,
        canRequestTakedown = canRequestTakedown,
        platforms = platforms,
    )

internal fun CompanionPageEnvelope<CatalogDto>.toCatalogPage(now: Instant): CatalogPage =
    CatalogPage(
        items = data.items.map { it.toDomain(now) },
        page = meta.toDomain(),
        platforms = data.platforms,
        totalCount = data.totalCount,
    )

internal fun TrackCardDto.toDomain(now: Instant): TrackCard =
    TrackCard(
        id = publicId,
        title = title,
        position = position,
        status = status.toReleaseStatus(),
        artwork = artwork?.toDomain(now, UrlPurpose.TrackArtwork),
        rightsTotalPercentage = rightsTotalPercentage,
        rightsReady = rightsReady,
        duration = duration,
        credits = credits,
    )

internal fun ReleaseDetailDto.toDomain(now: Instant): ReleaseDetail =
    ReleaseDetail(
        id = publicId,
        title = title,
        status = status.toReleaseStatus(),
        releaseDate = releaseDate,
        artwork = artwork?.toDomain(now, UrlPurpose.ReleaseArtwork),
        tracks = tracks.map { it.toDomain(now) },
        catalogueStatus = CatalogueStatus.fromWire(catalogueStatus),
        artistNames = artistNames,
        releaseType = releaseType,
        trackCount = trackCount,
        role = role,
        canRequestTakedown = canRequestTakedown,
        platforms = platforms,
        muziclinkUrl = muziclinkUrl,
    )

internal fun TrackDetailDto.toDomain(now: Instant): TrackDetail =
    TrackDetail(
        id = publicId,
        releaseId = releasePublicId,
        title = title,
        position = position,
        status = status.toReleaseStatus(),
        artwork = artwork?.toDomain(now, UrlPurpose.TrackArtwork),
        rightsTotalPercentage = rightsTotalPercentage,
        rightsReady = rightsReady,
        duration = duration,
        credits = credits,
    )

/**
 * Library tracks carry no rights figures, so the card keeps the no-rights defaults.
 */
private fun LibraryTrackDto.toTrackCard(now: Instant): TrackCard =
    TrackCard(
        id = publicId,
        title = title,
        position = position,
        status = status.toReleaseStatus(),
        artwork = artwork?.toDomain(now, UrlPurpose.TrackArtwork),
        duration = duration,
        credits = credits,
    )

internal fun LibraryReleaseDto.toDomain(now: Instant): ReleaseDetail =
    ReleaseDetail(
        id = publicId,
        title = title,
        status = status.toReleaseStatus(),
        releaseDate = releaseDate,
        artwork = artwork?.toDomain(now, UrlPurpose.ReleaseArtwork),
        tracks = tracks.map { it.toTrackCard(now) },
        catalogueStatus = CatalogueStatus.fromWire(catalogueStatus),
        artistNames = artistNames,
        releaseType = releaseType,
        trackCount = trackCount,
        role = role,
        canRequestTakedown = canRequestTakedown,
        platforms = platforms,
        muziclinkUrl = muziclinkUrl,
    )

/**
 * A library track read on its own must name its release.
 */
internal fun LibraryTrackDto.toTrackDetail(now: Instant): TrackDetail =
    TrackDetail(
        id = publicId,
        releaseId = requireNotNull(releasePublicId) { "release_public_id is required for a library track" },
        title = title,
        position = position,
        status = status.toReleaseStatus(),
        artwork = artwork?.toDomain(now, UrlPurpose.TrackArtwork),
        duration = duration,
        credits = credits,
    )

private fun String.toSearchType(): SearchType =
    when (this) {
        "release" -> SearchType.Release
        "track" -> SearchType.Track
        "help" -> SearchType.Help
        "document" -> SearchType.Document
        else -> error("Unknown search result type: $this")
    }

/**
 * A target URL is kept only when it is https on one of [allowedHosts]; otherwise the result keeps
 * no link.
 */
private fun String.approvedTargetUrl(allowedHosts: Set<String>): String? =
    runCatching { URI(this) }.getOrNull()
        ?.takeIf { it.scheme == "https" && it.host?.lowercase() in allowedHosts }
        ?.let { this }

internal fun CompanionPageEnvelope<SearchDto>.toSearchPage(
    @Suppress("UNUSED_PARAMETER") now: Instant,
    allowedHosts: Set<String>,
): SearchPage =
    SearchPage(
        items = data.items.map { result ->
            SearchResult(
                type = result.type.toSearchType(),
                id = result.publicId,
                title = result.title,
                subtitle = result.subtitle,
                releaseId = result.releasePublicId,
                targetUrl = result.targetUrl?.approvedTargetUrl(allowedHosts),
            )
        },
        page = meta.toDomain(),
    )

private fun String.toNotificationKind(): NotificationKind =
    when (this) {
        "release" -> NotificationKind.Release
        "security" -> NotificationKind.Security
        "terms" -> NotificationKind.Terms
        "system" -> NotificationKind.System
        else -> error("Unknown notification kind: $this")
    }

/**
 * Events outside the four known ones map to null rather than failing the notification.
 */
private fun String.toNotificationEvent(): NotificationEvent? =
    when (this) {
        "release_live" -> NotificationEvent.ReleaseLive
        "release_waiting" -> NotificationEvent.ReleaseWaiting
        "release_changes_needed" -> NotificationEvent.ReleaseChangesNeeded
        "payment_waiting" -> NotificationEvent.PaymentWaiting
        else -> null
    }

internal fun NotificationDto.toDomain(): Notification =
    Notification(
        id = publicId,
        kind = kind.toNotificationKind(),
        title = title,
        body = body,
        readAt = readAt,
        createdAt = createdAt,
        category = category,
        actionUrl = actionUrl,
        event = event?.toNotificationEvent(),
    )

internal fun CompanionPageEnvelope<NotificationsDto>.toNotificationPage(
    @Suppress("UNUSED_PARAMETER") now: Instant,
): NotificationPage =
    NotificationPage(
        items = data.items.map { it.toDomain() },
        page = meta.toDomain(),
        scope = meta.inboxScope,
        allUnreadCount = meta.allUnreadCount,
        categoryCounts = meta.categoryCounts,
    )

internal fun ProfileGenreDto.toDomain(): ProfileGenre = ProfileGenre(id = id, name = name, selectable = selectable)

/**
 * An avatar whose signed URL fails validation is dropped instead of failing the whole profile.
 */
internal fun ProfileDto.toDomain(now: Instant): Profile =
    Profile(
        id = publicId,
        displayName = displayName,
        email = email,
        locale = locale,
        avatar = avatar?.let { runCatching { it.toDomain(now, UrlPurpose.ApprovedAttachment) }.getOrNull() },
        socialLinks = socialLinks,
        nameMm = nameMm.orEmpty(),
        biography = biography.orEmpty(),
        biographyMm = biographyMm.orEmpty(),
        legalName = legalName.orEmpty(),
        phone = phone.orEmpty(),
        address = address.orEmpty(),
        selectedGenres = selectedGenres.map { it.toDomain() },
        genreOptions = genreOptions.map { it.toDomain() },
        releaseCount = releaseCount,
        meloVerified = meloVerified,
        meloFollowerCount = meloFollowerCount?.toLongOrNull(),
        meloStreamCount = meloStreamCount?.toLongOrNull(),
        meloProfileUrl = meloProfileUrl,
    )

internal fun TeamAccessDto.toDomain(): TeamAccess =
    TeamAccess(
        teamCount = teamCount,
        people = people.map { TeamPerson(id = it.publicId, displayName = it.displayName, isCurrent = it.isCurrent) },
    )

private fun String.toDigest(): Digest =
    when (this) {
        "off" -> Digest.Off
        "daily" -> Digest.Daily
        "weekly" -> Digest.Weekly
        else -> error("Unknown digest: $this")
    }

internal fun PreferencesDto.toDomain(): NotificationPreferences =
    NotificationPreferences(
        releaseUpdates = releaseUpdates,
        moneyUpdates = moneyUpdates,
        securityAlerts = securityAlerts,
        digest = digest.toDigest(),
        inApp = channels.inApp,
        push = channels.push,
        email = channels.email,
        quietHoursEnabled = quietHours.enabled,
        quietHoursStart = quietHours.start,
        quietHoursEnd = quietHours.end,
        topics = topics,
    )

internal fun TrustedDeviceDto.toDomain(): TrustedDevice =
    TrustedDevice(
        id = publicId,
        platform = platform,
        appVersion = appVersion,
        label = label,
        createdAt = createdAt,
        lastSeenAt = lastSeenAt,
    )

private fun String.toDeepLinkDestination(): DeepLinkDestination =
    when (this) {
        "dashboard" -> DeepLinkDestination.Dashboard
        "release" -> DeepLinkDestination.Release
        "track" -> DeepLinkDestination.Track
        "notifications" -> DeepLinkDestination.Notifications
        "profile" -> DeepLinkDestination.Profile
        "security" -> DeepLinkDestination.Security
        else -> error("Unknown deep-link destination: $this")
    }

/**
 * A resolved link must name its destination; an unresolved one falls back to the dashboard.
 */
internal fun DeepLinkResolutionDto.toDomain(): DeepLinkResolution =
    DeepLinkResolution(
        resolved = resolved,
        destination = if (resolved) {
            requireNotNull(destination) { "A resolved deep link needs a destination" }.toDeepLinkDestination()
        } else {
            destination?.toDeepLinkDestination() ?: DeepLinkDestination.Dashboard
        },
        publicId = publicId,
    )
