/*
 * Resolves an authenticated path through the resolver and calls navigate only when the result is
 * Available; the Boolean says whether navigation happened.
 */
package com.garrimex.mobile.feature.growth

class AuthenticatedDeepLinkDispatcher(private val resolver: AuthenticatedDeepLinkResolver) {
    suspend fun resolveAndNavigate(path: String, navigate: (DeepLinkResolution.Available) -> Unit): Boolean =
        when (val resolution = resolver.resolveAuthenticated(path)) {
            is DeepLinkResolution.Available -> {
                navigate(resolution)
                true
            }
            DeepLinkResolution.Unavailable -> false
        }
}
