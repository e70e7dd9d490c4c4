package com.garrimex.mobile.app

/**
 * Release drafts are not edited in the mobile app: a distribution destination, from a deep link,
 * restored history or a companion request, opens the catalog instead. Every other destination
 * passes unchanged.
 */
internal object MobileReleaseAccessPolicy {
    fun sanitize(destination: AppDestination): AppDestination = when (destination) {
        is AppDestination.Distribution -> AppDestination.Catalog
        else -> destination
    }
}
