/*
 * Holds reusable composable lambdas for the platform rates screen: three Retry labels for RowScope
 * button slots, plus a custom thumb and track for a Material 3 slider. Each is a val on an object,
 * so every caller shares one lambda instance. Only the track reads the SliderState, sizing its
 * gradient fill from the current value.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SliderState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.ui.DarkStudioPalette

import kotlin.ranges.coerceIn

/** Shared composable lambdas used by the platform rates screen. */
internal object ComposableSingletonsPlatformRatesScreen {
    /**
     * The three Retry lambdas draw the same text but are separate fields, so editing one leaves
     * the others unchanged.
     */
    val retryText71: @Composable RowScope.() -> Unit = { Text("Retry") }

    val retryText72: @Composable RowScope.() -> Unit = { Text("Retry") }

    val retryText74: @Composable RowScope.() -> Unit = { Text("Retry") }

    /**
     * Modifier order builds two layers. The 45% primary background covers the full 32dp circle,
     * then padding shrinks the area to a 24dp inner circle that gets the shadow and the solid
     * onSurface fill.
     */
    val sliderThumb: @Composable (SliderState) -> Unit = {
        Box(
            modifier = Modifier
                .size(32.dp)
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.45f), CircleShape)
                .padding(4.dp)
                .shadow(2.dp, CircleShape)
                .background(MaterialTheme.colorScheme.onSurface, CircleShape)
        )
    }

    val sliderTrack: @Composable (SliderState) -> Unit = { state ->
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(10.dp)
                .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f), CircleShape)
        ) {
            // Width is value / 100000 clamped to 0..1, so 25000 fills a quarter of the track.
            // Values below 0 leave it empty and values above 100000 leave it full, whatever range
            // the slider itself uses.
            Box(
                modifier = Modifier
                    .fillMaxWidth(
                        (state.value / 100000f).coerceIn(
                            0f,
                            1f
                        )
                    )
                    .fillMaxHeight()
                    .background(
                        Brush.horizontalGradient(listOf(DarkStudioPalette.goldShade, DarkStudioPalette.brandGoldLight)),
                        CircleShape
                    )
            )
        }
    }
}
