package com.garrimex.mobile.feature.companion

import java.net.URI
import kotlin.time.Instant

private val SIGNED_URL_TIMESTAMP = Regex("""^\d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2}Z$""")

/** Wire name of the purpose: ReleaseArtwork is "release_artwork". */
internal val UrlPurpose.wire: String
    get() = name.replace(Regex("([a-z])([A-Z])"), "$1_$2").lowercase()

/**
 * Accepts only an https URL with a host, signed for [expected] and not yet expired at [now];
 * anything else throws IllegalArgumentException.
 */
internal fun SignedViewUrl.toDomain(now: Instant, expected: UrlPurpose): SecureUrl {
    require(purpose == expected.wire) { "Signed URL purpose is outside the contract" }
    require(expiresAt.matches(SIGNED_URL_TIMESTAMP)) { "Signed URL expires_at must be an exact UTC timestamp" }
    val expiry = Instant.parse(expiresAt)
    require(expiry > now) { "Signed URL has expired" }
    val uri = URI(url)
    require(uri.scheme == "https") { "Signed URL must use https" }
    val host = requireNotNull(uri.host?.lowercase()) { "Signed URL has no host" }
    return SecureUrl(value = url, host = host, expiresAt = expiry, purpose = expected)
}
