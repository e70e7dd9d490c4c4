/*
 * Holds reusable composable lambdas for the promotion detail screen, each shared as a single
 * instance through an object val.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Shared composable lambdas used by the promotion detail screen. */
internal object ComposableSingletonsPromotionDetailScreen {
    /**
     * Passes the slot's model straight to DestinationCover.
     */
    val destinationCover: @Composable (DestinationCoverModel) -> Unit = { destination ->
        DestinationCover(model = destination)
    }

    val openText: @Composable RowScope.() -> Unit = { Text("Open") }
}
