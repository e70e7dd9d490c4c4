package com.garrimex.mobile.android

import android.net.Uri
import com.garrimex.mobile.app.DeepLinkParser
import com.garrimex.mobile.feature.growth.AuthenticatedDeepLinkResolver
import com.garrimex.mobile.feature.growth.DeepLinkResolution
import com.garrimex.mobile.feature.growth.AuthenticatedDeepLinkDispatcher

/**
 * Converts garrimex:// URIs and https URIs on an allowed host into garrimex:// paths for
 * [DeepLinkParser], then hands resolution to [AuthenticatedDeepLinkDispatcher].
 */
internal class AndroidAuthenticatedDeepLinkAdapter(
    private val allowedHttpsHosts: Set<String> = setOf("deeplinks.example"),
) {
    fun pathForResolution(raw: String): String? {
        val uri = runCatching { Uri.parse(raw.trim()) }.getOrNull() ?: return null
        // Links with a query or fragment are rejected outright rather than having those parts
        // dropped.
        if (uri.query != null || uri.fragment != null) return null

        val segments = when (uri.scheme?.lowercase()) {
            "https" -> {
                if (uri.userInfo != null || uri.port != -1 || uri.host?.lowercase() !in allowedHttpsHosts) return null
                uri.pathSegments.dropWhile { it == "mobile" }
            }
            "garrimex" -> buildList {
                uri.host?.takeIf { it.isNotBlank() }?.let(::add)
                addAll(uri.pathSegments)
            }
            else -> return null
        }
        if (segments.isEmpty()) return null
        return DeepLinkParser.pathForResolution("garrimex://${segments.joinToString("/")}")
    }

    suspend fun resolveAndNavigate(
        raw: String,
        resolver: AuthenticatedDeepLinkResolver,
        navigate: (DeepLinkResolution.Available) -> Unit,
    ): Boolean {
        val path = pathForResolution(raw) ?: return false
        return AuthenticatedDeepLinkDispatcher(resolver).resolveAndNavigate(path, navigate)
    }
}
