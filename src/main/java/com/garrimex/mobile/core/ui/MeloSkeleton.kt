/*
 * Draws loading placeholders in Compose. A region owns one looping 0-to-1 phase, shares it with
 * everything inside through a composition local, and hides its children from accessibility behind
 * one polite live-region label. Blocks paint a surface-variant fill and, when a phase is present
 * and reduced motion is off, add a diagonal gradient band placed by that phase. Lines, rows and
 * cards only size and arrange blocks, and a row may shift the inherited phase so that rows shimmer
 * in turn. Blocks outside any region get a null phase and draw only their plain fill.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Null means no enclosing region, and rows pass a null phase through unchanged.
 */
private val LocalSkeletonPhase = compositionLocalOf<State<Float>?> { null }
/**
 * Because this is a static local, a new value recomposes everything under its provider, not only
 * the code that reads it.
 */
val LocalMeloSkeletonReducedMotion = staticCompositionLocalOf { false }

@Composable
fun MeloSkeletonRegion(
    id: String,
    modifier: Modifier = Modifier,
    label: String = meloText(MeloText.Loading),
    content: @Composable () -> Unit,
) {
    val parentPhase = LocalSkeletonPhase.current
    // With reduced motion the region still provides a phase, held at 0 and never changed, so
    // nested regions reuse it instead of starting their own animation.
    val reducedMotion = LocalMeloSkeletonReducedMotion.current
    // Nested regions share the outermost region's sheen phase.
    val phase = parentPhase ?: if (reducedMotion) remember { mutableStateOf(0f) } else {
        // The value rises linearly from 0 to 1 over 1500 ms and then jumps back to 0, so at 750 ms
        // into a cycle it reads 0.5.
        rememberInfiniteTransition(label = "Skeleton region")
            .animateFloat(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(
                        1500,
                        easing = LinearEasing,
                    ),
                ),
                label = "Skeleton sheen",
            )
    }
    CompositionLocalProvider(LocalSkeletonPhase provides phase) {
        Box(
            modifier = modifier
                .clearAndSetSemantics {
                    contentDescription = label
                    liveRegion = LiveRegionMode.Polite
                    testTag = "skeleton-$id"
                },
        ) {
            content()
        }
    }
}

@Composable
fun MeloSkeletonBlock(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(8.dp),
) {
    val colors = MaterialTheme.colorScheme
    // The phase State is read only inside drawBehind, so each animation frame redraws the block
    // without recomposing it.
    val phase = LocalSkeletonPhase.current
    val reducedMotion = LocalMeloSkeletonReducedMotion.current
    val base = colors.surfaceVariant
    val sheen = colors.onSurfaceVariant.copy(alpha = 0.12f)
    Box(
        modifier = modifier
            .clip(shape)
            .drawBehind {
                drawRect(base)
                if (phase != null && !reducedMotion) {
                    val width = size.width
                    // The sheen band travels from -0.5 to 1.5 widths across the block.
                    val offset = (phase.value * 2f - 0.5f) * width
                    val band = width * 0.5f
                    drawRect(
                        brush = Brush.linearGradient(
                            colors = listOf(base.copy(alpha = 0f), sheen, base.copy(alpha = 0f)),
                            start = Offset(offset - band, 0f),
                            end = Offset(offset + band, size.height),
                        ),
                    )
                }
            }
            .clearAndSetSemantics {},
    )
}

/**
 * A block of a given [height] that is [width] wide, or as wide as its parent when [width] is null.
 */
@Composable
fun MeloSkeletonBlock(
    width: Dp?,
    height: Dp,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(8.dp),
) {
    // The width or fillMaxWidth is applied before the height, after whatever the caller's modifier
    // already holds.
    MeloSkeletonBlock(
        modifier = modifier
            .then(if (width == null) Modifier.fillMaxWidth() else Modifier.width(width))
            .height(height),
        shape = shape,
    )
}

@Composable
fun MeloSkeletonLine(
    fraction: Float = 1f,
    modifier: Modifier = Modifier,
    height: Dp = 14.dp,
    // The same width and height under the names other screens pass.
    widthFraction: Float = fraction,
    lineHeight: Dp = height,
) {
    // The fraction is clamped, so 1.3 fills the width and -0.2 gives zero width. A corner shape of
    // 50 percent gives the line fully rounded ends.
    MeloSkeletonBlock(
        modifier = modifier
            .fillMaxWidth(widthFraction.coerceIn(0f, 1f))
            .height(lineHeight),
        shape = RoundedCornerShape(50),
    )
}

@Composable
fun MeloSkeletonCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    MeloGlassSurface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(GarriMexRadii.prominentCard),
    ) {
        // Children are laid out 12 dp apart, inside 16 dp of padding within the card's rounded
        // surface.
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
            content = content,
        )
    }
}

@Composable
fun MeloSkeletonRow(
    modifier: Modifier = Modifier,
    leadingSize: Dp = 56.dp,
    lines: Int = 2,
    showTrailing: Boolean = false,
    animationDelayMillis: Int = 0,
) {
    // A delay shifts this row's sheen behind the region's by that share of the 1500 ms cycle, so
    // rows given growing delays shimmer one after another.
    val parentPhase = LocalSkeletonPhase.current
    // Kotlin's % keeps the sign of the dividend, so the second +1 and %1 keep the result in [0,
    // 1). With a 300 ms delay the shift is 0.2, and a parent phase of 0.1 becomes 0.9. Delays of
    // 1500 ms or more wrap around.
    val phase = remember(parentPhase, animationDelayMillis) {
        if (parentPhase == null || animationDelayMillis == 0) parentPhase
        else derivedStateOf { ((parentPhase.value - animationDelayMillis / 1500f) % 1f + 1f) % 1f }
    }
    CompositionLocalProvider(LocalSkeletonPhase provides phase) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A leading size of zero or less leaves out the artwork square.
        if (leadingSize > 0.dp) {
            MeloSkeletonBlock(
                modifier = Modifier.size(leadingSize),
                shape = RoundedCornerShape(StudioPrimitiveSpec.artworkRadius),
            )
        }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A negative count draws no lines. The first line is 80% wide and 14 dp tall, and
            // every other line is 56% wide and 12 dp tall.
            repeat(lines.coerceAtLeast(0)) { index ->
                MeloSkeletonLine(
                    fraction = if (index == 0) 0.8f else 0.56f,
                    height = if (index == 0) 14.dp else 12.dp,
                )
            }
        }
        // The trailing block has a fixed size of 48 by 12 dp.
        if (showTrailing) MeloSkeletonBlock(modifier = Modifier.size(48.dp, 12.dp))
    }
    }
}

/**
 * This region holds no blocks, so whatever it shows comes from the caller's modifier. It adds the
 * default label and the "skeleton-image" tag.
 */
@Composable
fun MeloSkeletonImage(modifier: Modifier = Modifier) = MeloSkeletonRegion("image", modifier) {}

@Composable
fun MeloStartupSkeleton(modifier: Modifier = Modifier) {
    // This skeleton reads no phase. It draws a fixed radial glow of the primary color at 10% alpha
    // that fades to transparent 240 dp from the center.
    val brandGlow = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
    Box(
        modifier
            .fillMaxSize()
            .background(DarkStudioPalette.launchBackground)
            .drawBehind {
                drawRect(
                    Brush.radialGradient(
                        colors = listOf(brandGlow, Color.Transparent),
                        center = center,
                        radius = 240.dp.toPx(),
                    ),
                )
            }
            .clearAndSetSemantics { contentDescription = "Melo" },
        contentAlignment = Alignment.Center,
    ) {
        MeloBrandMark(Modifier.size(180.dp))
    }
}
