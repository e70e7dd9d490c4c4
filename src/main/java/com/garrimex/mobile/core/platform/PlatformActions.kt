package com.garrimex.mobile.core.platform

/**
 * Every side effect that leaves the app passes through this boundary. Implementations report
 * expected failures as [PlatformActionResult.Failure]. Untrusted HTTPS links must go through
 * [com.garrimex.mobile.core.platform.ValidatingPlatformActions].
 */
interface PlatformActions {

    fun copy(text: String, label: String): PlatformActionResult
    fun share(text: String, title: String): PlatformActionResult
    /** Opens a destination-specific share; by default falls back to a plain [share]. */
    fun shareTo(
        destination: ShareDestination,
        url: String,
        title: String,
    ): PlatformActionResult = share(url, title)
    /**
     * Implementations receive the raw string; ValidatingPlatformActions checks scheme,
     * credentials, port and path before delegating.
     */
    fun openHttps(url: String): PlatformActionResult
    /**
     * Through ValidatingPlatformActions the url must be on an approved host and the name free of
     * path separators.
     */
    fun openDownloadedFile(url: String, suggestedName: String): PlatformActionResult

    /** Opens the device mail client with the address prefilled. */
    fun emailSupport(email: String): PlatformActionResult = PlatformActionResult.Failure(
        "Email is unavailable on this device.",
    )

    /** Opens the device dialer with the number prefilled. */
    fun dialSupport(phone: String): PlatformActionResult = PlatformActionResult.Failure(
        "Calling is unavailable on this device.",
    )
}
