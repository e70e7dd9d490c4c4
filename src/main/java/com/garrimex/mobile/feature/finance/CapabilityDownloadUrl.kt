package com.garrimex.mobile.feature.finance

import java.net.URI

/**
 * A capability download URL is https on one of allowedHosts, with no user info, port, query or
 * fragment, and a path that names the download kind ("statement", "report") and the grant id as
 * whole segments, for example https://artist.example/api/mobile/v1/downloads/statement/stg_1/file.
 * Anything that does not parse counts as not approved.
 */
internal fun isApprovedCapabilityDownloadUrl(
    url: String,
    kind: String,
    grantId: String,
    allowedHosts: Set<String>,
): Boolean = runCatching {
    val uri = URI(url)
    val segments = uri.rawPath.orEmpty().split('/').filter { it.isNotEmpty() }
    uri.scheme == "https" &&
        uri.host != null &&
        uri.host.lowercase() in allowedHosts &&
        uri.rawUserInfo == null &&
        uri.port == -1 &&
        uri.rawQuery == null &&
        uri.rawFragment == null &&
        grantId.isNotBlank() &&
        segments.any { it == kind || it == kind + "s" } &&
        grantId in segments
}.getOrDefault(false)
