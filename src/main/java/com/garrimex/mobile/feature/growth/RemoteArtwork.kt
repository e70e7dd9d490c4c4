/*
 * Carries a remote image's URL, expiry, width, height and alt text.
 */
package com.garrimex.mobile.feature.growth

data class RemoteArtwork(
    val url: String,
    val expiresAt: String,
    val width: Int,
    val height: Int,
    val alt: String,
)
