/*
 * The closed set of outcomes a search result can lead to, including an Unavailable case that
 * carries a reason.
 */
package com.garrimex.mobile.feature.companion

sealed interface SearchAction {
    data class OpenTrack(val releaseId: String, val trackId: String) : SearchAction
    data class OpenRelease(val id: String) : SearchAction
    data class OpenHttps(val url: String) : SearchAction
    data class Unavailable(val reason: String) : SearchAction
}
