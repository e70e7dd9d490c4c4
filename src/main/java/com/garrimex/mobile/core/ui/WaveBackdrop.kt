/*
 * Paints a full-size backdrop: a vertical gradient with a large glow near the top-right corner
 * whose alpha drifts with an endlessly reversing phase. The phase is read only inside the draw
 * lambda, so animation frames cause redraws rather than recomposition.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.clearAndSetSemantics

@Composable
fun WaveBackdrop(reduceMotion: Boolean, modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition("ambient wave")
    // Runs from -1 to 1 over 12 seconds, then back again, forever; the easing moves fast early and
    // settles slowly near each end.
    val phase = transition.animateFloat(
        initialValue = -1f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(12_000, easing = CubicBezierEasing(0.16f, 1f, 0.3f, 1f)),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "wave phase",
    )
    val background = DarkStudioPalette.background
    val surface = DarkStudioPalette.raisedSurface
    val primary = DarkStudioPalette.primaryAction.copy(alpha = 0.76f)
    // Keyed on the phase State object rather than its value, so the lambda is rebuilt only when
    // reduceMotion changes.
    val draw = remember<DrawScope.() -> Unit>(reduceMotion, phase) {
        {
            // With reduced motion the glow stays at its base alpha and the phase is never read.
            val currentPhase = if (reduceMotion) 0f else phase.value
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(background, surface, background),
                ),
            )
            // Alpha goes from 0.065 at phase -1 to 0.095 at phase 1; copy replaces the 0.76 alpha
            // set above.
            drawCircle(
                color = primary.copy(alpha = 0.08f + (currentPhase * 0.015f)),
                radius = size.width * 0.52f,
                center = Offset(size.width * 0.92f, size.height * 0.08f),
            )
        }
    }
    Canvas(
        modifier = modifier
            .fillMaxSize()
            .clearAndSetSemantics {},
        onDraw = draw,
    )
}
