package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.DarkStudioPalette

/**
 * A selectable chip announced as a radio button. Choosing among siblings is left to the caller's
 * selected flag and onClick.
 */
@Composable
private fun ChatFilterOption(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    glyph: String? = null,
) {
    val goldLight = DarkStudioPalette.brandGoldLight
    Box(
        modifier = Modifier
            // Keeps a 48dp touch target while the visible chip is laid out 36dp tall.
            .layout { measurable, constraints ->
                val touchHeight = 48.dp.roundToPx()
                val chipHeight = 36.dp.roundToPx()
                // Width is the content's widest natural width at the touch height, kept within the
                // incoming constraints.
                val width = measurable.maxIntrinsicWidth(touchHeight)
                    .coerceIn(constraints.minWidth, constraints.maxWidth)
                // Measured at least 48dp wide so the touch target is never narrower than it is
                // tall. For example, 30px of content at 48px is measured 48px wide, unless
                // maxWidth is smaller.
                val measureWidth = width.coerceAtLeast(touchHeight).coerceAtMost(constraints.maxWidth)
                val placeable = measurable.measure(
                    constraints.copy(
                        minWidth = measureWidth,
                        minHeight = touchHeight,
                        maxHeight = touchHeight,
                    ),
                )
                // Reports only the 36dp chip height so neighbours space by the visible chip. The
                // 48dp box is placed at (36 - 48) / 2 = -6dp, so it overhangs 6dp above and below.
                // The x offset turns negative when the measured width exceeds the reported one,
                // keeping it centred.
                layout(width, chipHeight) {
                    placeable.placeRelative(
                        (width - placeable.width) / 2,
                        (chipHeight - touchHeight) / 2,
                    )
                }
            }
            .then(modifier)
            .height(48.dp)
            .selectable(
                selected = selected,
                onClick = onClick,
                role = Role.RadioButton,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier
                .heightIn(min = 36.dp)
                .clip(CircleShape)
                .background(
                    if (selected) {
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                    } else {
                        Color.White.copy(alpha = 0.06f)
                    },
                )
                .border(
                    width = 1.dp,
                    color = if (selected) {
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.40f)
                    } else {
                        Color.White.copy(alpha = 0.20f)
                    },
                    shape = CircleShape,
                )
                .padding(horizontal = 13.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (glyph != null) {
                ChatGlyph(
                    name = glyph,
                    modifier = Modifier.size(16.dp),
                    tint = if (selected) goldLight else DarkStudioPalette.documentText,
                )
            }
            Text(
                label,
                color = if (selected) goldLight else DarkStudioPalette.documentText,
                style = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp),
            )
        }
    }
}

/**
 * "ai" gets a fixed label; otherwise the first character is uppercased, so "jazz" becomes "Jazz".
 */
fun chatCategoryLabel(value: String): String = when {
    value == "ai" -> "Melo AI"
    value.isEmpty() -> value
    else -> value.replaceFirstChar { it.uppercase() }
}
