/*
 * Animates a screen's entry as a Modifier: a remembered progress value runs from 0 to 1, and a
 * clipped graphics layer turns it into opacity and a horizontal slide.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

@Composable
internal fun Modifier.incomingScreenMotion(
    presentationKey: Any,
    scopeIdentity: Any?,
    enabled: Boolean,
    motion: MeloScreenMotion,
    reduceMotion: Boolean,
): Modifier {
    val progress = remember(scopeIdentity, presentationKey) {
        // Keyed on scope and presentation key, so each new presentation gets a fresh value, which
        // starts at 1 when no animation will run.
        Animatable(if (enabled && !reduceMotion && motion != MeloScreenMotion.None) 0f else 1f)
    }

    LaunchedEffect(progress, reduceMotion, enabled) {
        if (reduceMotion || !enabled || motion == MeloScreenMotion.None) {
            progress.snapTo(1f)
        } else {
            progress.animateTo(
                1f,
                animationSpec = tween(
                    durationMillis = if (motion == MeloScreenMotion.Fade) 150 else 300,
                    easing = if (motion == MeloScreenMotion.Fade) LinearEasing else FastOutSlowInEasing,
                ),
            )
        }
    }

    val layoutDirection = LocalLayoutDirection.current
    val direction = if (layoutDirection == LayoutDirection.Rtl) -1f else 1f
    return clipToBounds().graphicsLayer {
        // Reading progress inside the layer block lets animation frames update without
        // recomposing.
        val visibility = if (reduceMotion || !enabled) 1f else progress.value
        alpha = visibility
        val sign = when (motion) {
            MeloScreenMotion.Forward -> 1f
            MeloScreenMotion.Backward -> -1f
            MeloScreenMotion.Fade, MeloScreenMotion.None -> 0f
        }
        // Example: at progress 0.5 with Forward in a left-to-right layout, the screen sits 15dp
        // right; Backward or right-to-left flips the side, and Fade stays in place.
        translationX = (1f - visibility) * 30.dp.toPx() * sign * direction
    }
}
