/*
 * Holds one shared composable that draws the album artwork placeholder stretched to fill the
 * bounds its caller gives it.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier

import com.garrimex.mobile.core.ui.MeloArtworkKind
import com.garrimex.mobile.core.ui.MeloArtworkPlaceholder

internal object `ComposableSingletons$ArtworkListItemKt` {
    internal val `lambda$2020125113`: @Composable () -> Unit = composableLambdaInstance(
        2020125113,
        false,
        @Composable {
            // fillMaxSize makes the placeholder take its whole slot, so the caller's layout alone
            // decides the artwork size.
            MeloArtworkPlaceholder(
                kind = MeloArtworkKind.Album,
                modifier = Modifier.fillMaxSize()
            )
        }
    ) as @Composable () -> Unit
}
