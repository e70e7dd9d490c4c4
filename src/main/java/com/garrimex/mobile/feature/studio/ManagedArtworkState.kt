package com.garrimex.mobile.feature.studio

import androidx.compose.ui.graphics.ImageBitmap

/** Load state of a managed artwork bitmap. */
internal sealed interface ManagedArtworkState {
    data object Pending : ManagedArtworkState

    data object Missing : ManagedArtworkState

    /**
     * Only Loaded carries a bitmap. Pending and Missing hold no data.
     */
    data class Loaded(
        val bitmap: ImageBitmap,
    ) : ManagedArtworkState
}
