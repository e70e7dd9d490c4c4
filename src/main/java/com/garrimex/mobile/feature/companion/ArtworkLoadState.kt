/*
 * Models artwork fetching as four sealed states, so a when over them can be exhaustive; only
 * Loaded carries an ImageBitmap.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.ui.graphics.ImageBitmap

internal sealed interface ArtworkLoadState {
    data object Empty : ArtworkLoadState
    data object Loading : ArtworkLoadState
    data class Loaded(val bitmap: ImageBitmap) : ArtworkLoadState
    data object Error : ArtworkLoadState
}
