/*
 * Immutable studio screen data for one locale: text, capability list, photos and an enabled flag.
 */
package com.garrimex.mobile.feature.studio

import com.garrimex.mobile.feature.growth.RemoteArtwork

data class StudioContent(
    val locale: String,
    val title: String,
    val description: String,
    val capabilities: List<StudioCapability>,
    val photos: List<RemoteArtwork>,
    val enabled: Boolean,
)
