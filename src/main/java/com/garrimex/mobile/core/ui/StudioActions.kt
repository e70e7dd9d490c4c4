/*
 * Provides the studio buttons in Compose: primary, secondary, destructive, a full-width sticky
 * primary and a round back control. The first three lay out their label and icons through
 * StudioActionContent, so wrapping and icon spacing match across them. StudioStickyAction reuses
 * StudioPrimaryAction with a pill shape and its own height. Heights go to heightIn as minimums, so
 * a two-line label can make a button taller, but short content does not make it shorter than the
 * given height.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The gold call to action. An empty [label] leaves only the icon, as for round icon buttons.
 * [icon] sits before the label and [trailingIcon] after it.
 */
@Composable
fun StudioPrimaryAction(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: (@Composable () -> Unit)? = null,
    shape: Shape = RoundedCornerShape(StudioPrimitiveSpec.controlRadius),
    height: Dp = StudioPrimitiveSpec.minimumTouchTarget,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    textStyle: TextStyle = MaterialTheme.typography.labelLarge,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    // The palette colours are fixed here, so callers can change shape, height, padding and text
    // style but not the gold fill.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = height),
        enabled = enabled,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = DarkStudioPalette.primaryAction,
            contentColor = DarkStudioPalette.onPrimaryAction,
        ),
        contentPadding = contentPadding,
    ) {
        StudioActionContent(label, textStyle, icon, trailingIcon)
    }
}

/** The quieter glass-edged action that sits beside or below a primary one. */
@Composable
fun StudioSecondaryAction(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: (@Composable () -> Unit)? = null,
    shape: Shape = RoundedCornerShape(StudioPrimitiveSpec.controlRadius),
    height: Dp = StudioPrimitiveSpec.minimumTouchTarget,
) {
    // Padding and text style are not parameters here: the Material outlined defaults and
    // labelLarge always apply, with a 1 dp noteBorder edge.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = height),
        enabled = enabled,
        shape = shape,
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = DarkStudioPalette.noteSurface,
            contentColor = DarkStudioPalette.primaryText,
        ),
        border = BorderStroke(1.dp, DarkStudioPalette.noteBorder),
    ) {
        StudioActionContent(label, MaterialTheme.typography.labelLarge, icon, null)
    }
}

/** An action that removes or discards something, drawn in the error colour. */
@Composable
fun StudioDestructiveAction(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Colours come from the theme's error pair rather than the studio palette. The shape is always
    // a pill, and no icon can be given.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = StudioPrimitiveSpec.minimumTouchTarget),
        enabled = enabled,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.error,
            contentColor = MaterialTheme.colorScheme.onError,
        ),
    ) {
        StudioActionContent(label, MaterialTheme.typography.labelLarge, null, null)
    }
}

/** The screen's main action, full width at the foot of the content. */
@Composable
fun StudioStickyAction(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The wrapper fills the width and is inset by the screen gutter, so the inner button spans the
    // width minus both gutters.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = StudioPrimitiveSpec.screenGutter, vertical = GarriMexSpacing.sm),
    ) {
        // CircleShape on a wide button gives fully rounded ends, and the height uses
        // stickyPrimaryHeight rather than the touch target.
        StudioPrimaryAction(
            label = label,
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            shape = CircleShape,
            height = StudioPrimitiveSpec.stickyPrimaryHeight,
        )
    }
}

/** A round glass back control with a full-size touch target. */
@Composable
fun StudioBackButton(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The tappable area is the full minimum touch target, while the glass circle below is drawn at
    // backButtonVisualSize, so the visible size and the tappable size are set separately.
    IconButton(
        onClick = onBack,
        modifier = modifier.size(StudioPrimitiveSpec.minimumTouchTarget),
    ) {
        Box(
            modifier = Modifier
                .size(StudioPrimitiveSpec.backButtonVisualSize)
                .meloGlass(shape = CircleShape, kind = MeloGlassKind.Control),
            contentAlignment = Alignment.Center,
        ) {
            // The description comes from meloText, so screen readers get the label in the language
            // of the nearest LocalMeloStrings.
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = meloText(MeloText.Back),
                modifier = Modifier.size(StudioPrimitiveSpec.navigationIconSize),
                tint = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}

@Composable
private fun StudioActionContent(
    label: String,
    textStyle: TextStyle,
    icon: (@Composable () -> Unit)?,
    trailingIcon: (@Composable () -> Unit)?,
) {
    // Items sit xs apart and are centred vertically on one line.
    androidx.compose.foundation.layout.Row(
        horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null icon emits nothing, so no gap is reserved for it.
        icon?.invoke()
        // An empty label skips the Text entirely, so an icon-only button gets no extra gap beside
        // the icon.
        if (label.isNotEmpty()) {
            // Labels wrap to two lines at most, and longer text ends in an ellipsis.
            Text(label, style = textStyle, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        trailingIcon?.invoke()
    }
}
