/*
 * A contract that turns a deep-link path into a DeepLinkResolution and may suspend while doing so.
 */
package com.garrimex.mobile.feature.growth

interface AuthenticatedDeepLinkResolver {
    suspend fun resolveAuthenticated(path: String): DeepLinkResolution
}
