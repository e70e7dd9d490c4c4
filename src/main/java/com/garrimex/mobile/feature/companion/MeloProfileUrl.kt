package com.garrimex.mobile.feature.companion

import java.net.URI

/**
 * A public Melo profile link may be opened only as a plain https URL with a host, no credentials,
 * no explicit port and no fragment.
 */
internal fun isMeloProfileUrl(url: String): Boolean {
    val uri = runCatching { URI(url) }.getOrNull() ?: return false
    return uri.scheme == "https" &&
        !uri.host.isNullOrBlank() &&
        uri.rawUserInfo == null &&
        uri.port == -1 &&
        uri.rawFragment == null
}
