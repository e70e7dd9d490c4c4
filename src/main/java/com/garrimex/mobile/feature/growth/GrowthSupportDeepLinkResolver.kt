/*
 * Resolves authenticated deep-link paths by delegating each one unchanged to
 * GrowthSupportOperations.
 */
package com.garrimex.mobile.feature.growth

class GrowthSupportDeepLinkResolver(
    private val operations: GrowthSupportOperations,
) : AuthenticatedDeepLinkResolver {
    override suspend fun resolveAuthenticated(path: String): DeepLinkResolution = operations.resolveDeepLink(path)
}
