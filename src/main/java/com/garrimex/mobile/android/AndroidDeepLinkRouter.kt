package com.garrimex.mobile.android

import android.net.Uri

internal class AndroidDeepLinkRouter(
    private val allowedHttpsHosts: Set<String> = setOf("artist.creator-portal.example"),
) {
    var protectedResolveWasRequested: Boolean = false
        private set

    fun normalize(raw: String): AndroidDeepLinkRoute? {
        val uri = runCatching { Uri.parse(raw.trim()) }.getOrNull() ?: return null
        val path = approvedSegments(uri) ?: return null
        val canonical = canonicalUrl(path) ?: return null
        return AndroidDeepLinkRoute(canonical)
    }

    fun markProtectedResolveRequested() {
        protectedResolveWasRequested = true
    }

    private fun approvedSegments(uri: Uri): List<String>? {
        val scheme = uri.scheme?.lowercase()
        return when (scheme) {
            "https" -> {
                // Links that carry user info or an explicit port are rejected even on an allowed
                // host.
                if (uri.userInfo != null || uri.port != -1) return null
                val host = uri.host?.lowercase() ?: return null
                if (host !in allowedHttpsHosts) return null
                uri.pathSegments.dropWhile { it == "mobile" }
            }
            "garrimex" -> {
                val authority = uri.host?.takeIf(String::isNotBlank)
                listOfNotNull(authority) + uri.pathSegments
            }
            else -> null
        }
    }

    private fun canonicalUrl(path: List<String>): String? {
        if (path.size == 1 && path[0] in SIMPLE_DESTINATIONS) {
            return "garrimex://${path[0]}"
        }
        if (path.size == 2 && path[0] == "releases" && path[1].isPublicId("rel")) {
            return "garrimex://releases/${path[1]}"
        }
        if (
            path.size == 4 &&
            path[0] == "releases" &&
            path[1].isPublicId("rel") &&
            path[2] == "tracks" &&
            path[3].isPublicId("trk")
        ) {
            return "garrimex://releases/${path[1]}/tracks/${path[3]}"
        }
        return null
    }

    /**
     * An id is the prefix, an underscore, then 3 to 64 characters starting with a letter or digit,
     * so rel_ab fails and rel_abc passes.
     */
    private fun String.isPublicId(prefix: String): Boolean =
        Regex("${prefix}_[A-Za-z0-9][A-Za-z0-9_-]{2,63}").matches(this)

    private companion object {
        private val SIMPLE_DESTINATIONS = setOf("dashboard", "notifications", "profile", "security")
    }
}
