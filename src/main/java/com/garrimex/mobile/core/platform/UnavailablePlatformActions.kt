package com.garrimex.mobile.core.platform

/**
 * Safe fallback for early platform clients. It never overclaims a native action is available.
 */
object UnavailablePlatformActions : PlatformActions {
    private fun unavailable(): PlatformActionResult.Failure = PlatformActionResult.Failure(
        "This action is not available on this device.",
    )

    /**
     * shareTo, emailSupport and dialSupport are not overridden: their interface defaults already
     * fail, or route to share, which fails here.
     */
    override fun copy(text: String, label: String): PlatformActionResult.Failure = unavailable()

    override fun share(text: String, title: String): PlatformActionResult.Failure = unavailable()

    override fun openHttps(url: String): PlatformActionResult.Failure = unavailable()

    override fun openDownloadedFile(url: String, suggestedName: String): PlatformActionResult.Failure = unavailable()
}
