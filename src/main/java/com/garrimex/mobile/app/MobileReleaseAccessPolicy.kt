package com.garrimex.mobile.app

/**
 * Release access on mobile: release drafts are edited in the app's own editor (the dashboard's
 * next work, restored history and companion requests open it), while links in the legacy draft form
 * are redirected to the catalog before they get here. Every destination passes unchanged.
 */
internal object MobileReleaseAccessPolicy {
    fun sanitize(destination: AppDestination): AppDestination = destination
}
