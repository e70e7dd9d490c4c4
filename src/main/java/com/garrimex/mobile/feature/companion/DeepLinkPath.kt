/*
 * Closed set of deep-link targets; argument-free targets are singletons, while release and track
 * targets carry the identifiers they need.
 */
package com.garrimex.mobile.feature.companion

sealed interface DeepLinkPath {
    data object Dashboard : DeepLinkPath
    data object LegacyReleaseDraft : DeepLinkPath
    data object Profile : DeepLinkPath
    data object Security : DeepLinkPath
    data object Notifications : DeepLinkPath
    data class Release(val id: String) : DeepLinkPath
    data class Track(val releaseId: String, val trackId: String) : DeepLinkPath
}
