/*
 * Reads the caller-supplied crop state when start is called and, after the decode callback reports
 * success, replaces that state with the result of a PreviewRestored transition.
 */
package com.garrimex.mobile.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import com.garrimex.mobile.feature.distribution.CoverCropEvent
import com.garrimex.mobile.feature.distribution.CoverCropOperations
import com.garrimex.mobile.feature.distribution.CoverCropState

/** Restores the crop preview when an asset is set but its preview is missing. */
internal class CoverPreviewLoader(
    private val coverCropOperations: CoverCropOperations?,
    private val cropState: MutableState<CoverCropState>,
) {
    fun start() {
        val asset = cropState.value.assetUri
        if (asset != null && cropState.value.preview == null) {
            // If the operations object is null, nothing happens, and a failed decode is ignored.
            // The state is read again inside the callback, so any change made in the meantime
            // feeds into the transition.
            coverCropOperations?.decodePreview(asset) { result ->
                if (result.isSuccess) cropState.value = cropState.value.transition(CoverCropEvent.PreviewRestored(asset, result.getOrNull() as ImageBitmap)).state
            }
        }
    }
}
