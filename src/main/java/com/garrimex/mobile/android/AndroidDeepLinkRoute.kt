/*
 * Carries a normalized deep-link URL, and the protected-resolve flag defaults to true.
 */
package com.garrimex.mobile.android

internal data class AndroidDeepLinkRoute(
    val canonicalUrl: String,
    val requiresProtectedResolve: Boolean = true,
)
