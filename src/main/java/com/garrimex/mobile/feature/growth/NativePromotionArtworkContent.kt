/*
 * Composable content that draws a promotion's first destination cover as 52dp artwork.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.feature.studio.ManagedArtwork

private class NativePromotionArtworkContent(
    private val item: PromotionSummary,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // firstOrNull yields null for an empty cover list instead of throwing, so an item with no
        // covers still renders.
        ManagedArtwork(
            item.destinationCovers.firstOrNull(),
            Modifier.size(52.dp),
        )
    }
}
