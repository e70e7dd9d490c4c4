package com.garrimex.mobile.feature.companion

object DeepLink {
    fun parse(
        value: String,
        allowedWebOrigins: Set<String> = setOf("https://studio.example"),
    ): DeepLinkPath? {
        if (value.any { it.isISOControl() }) return null
        // A query, fragment or parent-directory sequence anywhere makes the whole link invalid;
        // nothing is stripped.
        if (value.contains('?') || value.contains('#') || value.contains("..")) return null
        val webPath = allowedWebOrigins.firstNotNullOfOrNull { origin ->
            value.takeIf { it.startsWith("$origin/") }?.let { "/${it.substringAfter("//").substringAfter('/')}" }
        }
        val path = when {
            value.startsWith("garrimex://") -> "/${value.removePrefix("garrimex://")}"
            webPath != null -> webPath
            else -> return null
        }
        val parts = path.split('/').filter { it.isNotEmpty() }
        // The leading mobile segment is optional, so /mobile/profile and /profile match alike.
        val segments = if (parts.firstOrNull() == "mobile") parts.drop(1) else parts
        return when {
            segments.size == 1 && segments[0] == "dashboard" -> DeepLinkPath.Dashboard
            segments.size == 1 && segments[0] == "notifications" -> DeepLinkPath.Notifications
            segments.size == 1 && segments[0] == "profile" -> DeepLinkPath.Profile
            segments.size == 1 && segments[0] == "security" -> DeepLinkPath.Security
            isLegacyReleaseDraftPath(segments) -> DeepLinkPath.LegacyReleaseDraft
            segments.size == 2 && segments[0] == "releases" && segments[1].isPublicId("rel") -> DeepLinkPath.Release(segments[1])
            segments.size == 4 &&
                segments[0] == "releases" &&
                segments[2] == "tracks" &&
                segments[1].isPublicId("rel") &&
                segments[3].isPublicId("trk") -> DeepLinkPath.Track(segments[1], segments[3])
            else -> null
        }
    }

    fun canonicalUrl(link: DeepLinkPath): String = when (link) {
        DeepLinkPath.Dashboard -> "garrimex://dashboard"
        DeepLinkPath.Notifications -> "garrimex://notifications"
        DeepLinkPath.Profile -> "garrimex://profile"
        DeepLinkPath.Security -> "garrimex://security"
        // Every legacy draft path collapses to this one URL, dropping any trailing segment.
        DeepLinkPath.LegacyReleaseDraft -> "garrimex://distribution/release_drafts"
        is DeepLinkPath.Release -> "garrimex://releases/${link.id}"
        is DeepLinkPath.Track -> "garrimex://releases/${link.releaseId}/tracks/${link.trackId}"
    }

    /**
     * Hyphens become underscores before matching. Because && binds tighter than ||, there are
     * three accepted prefixes, each allowing one extra trailing segment; release-draft/x becomes
     * release_draft, x and matches.
     */
    private fun isLegacyReleaseDraftPath(segments: List<String>): Boolean {
        val normalized = segments.map { it.replace('-', '_') }
        return normalized.size in 2..3 &&
            normalized[0] == "distribution" &&
            normalized[1] == "release_drafts" ||
            normalized.size in 3..4 &&
            normalized[0] == "members" &&
            normalized[1] == "distribution" &&
            normalized[2] == "release_drafts" ||
            normalized.size in 1..2 &&
            normalized[0] == "release_draft"
    }
}
