package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.StudioPrimitiveSpec
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.meloGlass

/**
 * Round glass close control at the end of a growth sheet's title row; contentDescription is its
 * only accessible text.
 */
@Composable
fun GrowthSheetClose(contentDescription: String, onClicked: () -> Unit) {
    IconButton(onClick = onClicked, modifier = Modifier.size(48.dp).meloGlass(CircleShape, MeloGlassKind.Control)) {
        ChatGlyph("close", Modifier.size(20.dp), contentDescription, MaterialTheme.colorScheme.onSurface)
    }
}

/** The sheet's main action, a full primary pill. */
@Composable
fun GrowthSheetPrimary(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    height: Dp = StudioPrimitiveSpec.minimumTouchTarget,
) {
    StudioPrimaryAction(text, onClick, modifier, enabled = enabled, shape = CircleShape, height = height)
}

/** The sheet's quieter action beside the primary one. */
@Composable
fun GrowthSheetSecondary(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    height: Dp = StudioPrimitiveSpec.minimumTouchTarget,
    horizontalPadding: Dp = 16.dp,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = height),
        enabled = enabled,
        shape = CircleShape,
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = DarkStudioPalette.noteSurface,
            contentColor = DarkStudioPalette.primaryText,
        ),
        border = BorderStroke(1.dp, DarkStudioPalette.noteBorder),
        contentPadding = PaddingValues(horizontal = horizontalPadding),
    ) {
        Text(text, style = MaterialTheme.typography.labelLarge)
    }
}

/** A field label inside a growth sheet; required fields carry a trailing asterisk. */
@Composable
fun GrowthSheetFieldLabel(text: String, required: Boolean = false) {
    Text(
        if (required) "$text *" else text,
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
