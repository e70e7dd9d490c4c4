package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.feature.finance.payoutReadId
import com.garrimex.mobile.feature.releaseintake.isIntakeUuid

/**
 * Maps a notification link to an in-app target. Links with control characters, query, fragment,
 * percent-escapes or dot segments are rejected, as are unknown paths.
 */
fun notificationTarget(value: String?): NotificationTarget? {
    if (value == null) return null
    if (value.any(Char::isISOControl) || value.any { it in "?#%" } || value.contains("..")) return null
    val allowedOrigins = setOf("https://portal.example", "https://staging.example")
    DeepLink.parse(value, allowedOrigins)?.let { deepLink ->
        val openEvent = notificationOpenEvent(value) ?: return null
        return NotificationTarget.Companion(openEvent, DeepLink.canonicalUrl(deepLink))
    }
    val path = when {
        value.startsWith("garrimex://") -> value.removePrefix("garrimex://")
        else -> {
            val legacyOrigin = allowedOrigins.firstOrNull { value.startsWith("$it/") } ?: return null
            value.removePrefix("$legacyOrigin/").removePrefix("mobile/")
        }
    }
    // A trailing slash adds an empty segment, so "takedowns/" matches no route.
    val segments = path.split('/')
    if (segments.size == 2 && segments[0] == "intakes" && segments[1].startsWith("din_") &&
        isIntakeUuid(segments[1].removePrefix("din_"))
    ) {
        return NotificationTarget.Intake(segments[1])
    }
    if (segments.size == 3 && segments.take(2) == listOf("finance", "reports")) {
        // The month must be 01 to 12; a name that does not match falls through to the final null.
        if (segments[2].matches(Regex("monthly-\\d{4}-(0[1-9]|1[0-2])"))) return NotificationTarget.Report(segments[2])
    }
    if (segments.size == 3 && segments.take(2) == listOf("finance", "payouts")) {
        return payoutReadId(segments[2])?.let(NotificationTarget::Payout)
    }
    if (segments.size == 2 && segments[0] == "muziclinks") {
        // Needs 8 to 64 ASCII letters or digits after "fan_".
        if (segments[1].matches(Regex("fan_[A-Za-z0-9]{8,64}"))) return NotificationTarget.Muziclink(segments[1])
    }
    if (segments == listOf("takedowns")) return NotificationTarget.Takedowns
    if (segments == listOf("finance", "earnings")) return NotificationTarget.Earnings
    if (segments == listOf("finance", "withdraw")) return NotificationTarget.Withdraw
    return null
}
