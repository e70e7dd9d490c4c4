/*
 * Maps a notification's link to a navigation event and formats its creation time for display.
 * Calendar dates come from the fixed inboxZone, so "today" and weekday labels do not follow the
 * device zone. The time helpers default now to the system clock but accept any instant.
 */
package com.garrimex.mobile.feature.companion

import kotlin.time.Clock
import kotlin.time.Instant

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

private val inboxZone = TimeZone.of("Asia/Yangon")

/**
 * A null url, or any parsed path without a case below, yields null.
 */
internal fun notificationOpenEvent(url: String?): CompanionEvent? = when (val path = url?.let {
    DeepLink.parse(it, setOf("https://artist.example", "https://dev.example"))
}) {
    is DeepLinkPath.Release -> CompanionEvent.OpenRelease(path.id)
    is DeepLinkPath.Track -> CompanionEvent.OpenTrack(path.releaseId, path.trackId)
    DeepLinkPath.Security -> CompanionEvent.OpenSecurity
    DeepLinkPath.Profile -> CompanionEvent.OpenProfile
    DeepLinkPath.Notifications -> CompanionEvent.OpenNotifications
    DeepLinkPath.Dashboard -> CompanionEvent.OpenHome
    else -> null
}

/**
 * Compares calendar dates, not a 24-hour span, and a malformed createdAt makes Instant.parse
 * throw.
 */
internal fun notificationIsToday(createdAt: String, now: Instant = Clock.System.now()): Boolean =
    Instant.parse(createdAt).toLocalDateTime(inboxZone).date == now.toLocalDateTime(inboxZone).date

internal fun notificationRelativeTime(createdAt: String, now: Instant = Clock.System.now()): String {
    val moment = Instant.parse(createdAt)
    val delta = now - moment
    // For example, 90s gives "1m", 5h gives "5h", 30h gives "1d", 3 days gives a weekday, and 10
    // days gives a yyyy-mm-dd date; a future time counts as "Now".
    return when {
        delta.inWholeMinutes < 1L -> "Now"
        delta.inWholeHours < 1L -> "${delta.inWholeMinutes}m"
        delta.inWholeDays < 1L -> "${delta.inWholeHours}h"
        delta.inWholeDays < 2L -> "1d"
        // MONDAY becomes "Mon".
        delta.inWholeDays < 7L -> moment.toLocalDateTime(inboxZone).dayOfWeek.name.take(3).lowercase().replaceFirstChar { it.uppercase() }
        else -> moment.toLocalDateTime(inboxZone).date.toString()
    }
}
