package com.garrimex.mobile.feature.distribution

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Crop
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.OpenWith
import androidx.compose.material.icons.filled.Pinch
import androidx.compose.material.icons.filled.RotateRight
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The line icon drawn for each kind, decorative (no content description). */
@Composable
internal fun DistributionLineIcon(
    kind: DistributionIconKind,
    tint: Color,
    size: Dp,
) {
    Icon(kind.vector(), contentDescription = null, modifier = Modifier.size(size), tint = tint)
}

private fun DistributionIconKind.vector(): ImageVector = when (this) {
    DistributionIconKind.Back -> Icons.AutoMirrored.Filled.ArrowBack
    DistributionIconKind.Crop -> Icons.Filled.Crop
    DistributionIconKind.Check -> Icons.Filled.Check
    DistributionIconKind.Down -> Icons.Filled.KeyboardArrowDown
    DistributionIconKind.Right -> Icons.AutoMirrored.Filled.KeyboardArrowRight
    DistributionIconKind.Arrow -> Icons.Filled.ArrowForward
    DistributionIconKind.Rotate -> Icons.Filled.RotateRight
    DistributionIconKind.Move -> Icons.Filled.OpenWith
    DistributionIconKind.Pinch -> Icons.Filled.Pinch
    DistributionIconKind.ZoomOut -> Icons.Filled.ZoomOut
    DistributionIconKind.ZoomIn -> Icons.Filled.ZoomIn
}

/**
 * Placeholder artwork: one solid square whose colour follows [seed], drawn with the crop
 * transform (offsets are fractions of its size). [showLabel] writes [label] on it.
 */
@Composable
internal fun DistributionArtwork(
    seed: String,
    label: String,
    modifier: Modifier = Modifier,
    scale: Float = 1f,
    rotationDegrees: Float = 0f,
    offsetX: Float = 0f,
    offsetY: Float = 0f,
    showLabel: Boolean = true,
) {
    val palette = listOf(Color(0xFF3A4A6B), Color(0xFF6B3A4A), Color(0xFF3A6B5A), Color(0xFF6B5A3A))
    Box(
        modifier
            .graphicsLayer {
                translationX = size.width * offsetX
                translationY = size.height * offsetY
                scaleX = scale
                scaleY = scale
                rotationZ = rotationDegrees
            }
            .background(palette[Math.floorMod(seed.hashCode(), palette.size)]),
        contentAlignment = Alignment.BottomStart,
    ) {
        if (showLabel && label.isNotBlank()) {
            Text(label, color = Color.White, modifier = Modifier.padding(12.dp))
        }
    }
}
