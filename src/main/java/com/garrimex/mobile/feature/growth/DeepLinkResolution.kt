/*
 * Deep-link outcome: Available carries a route and optional target id, while Unavailable carries
 * nothing.
 */
package com.garrimex.mobile.feature.growth

sealed interface DeepLinkResolution {
    data class Available(
        val route: String,
        val targetId: String?,
    ) : DeepLinkResolution

    data object Unavailable : DeepLinkResolution
}
