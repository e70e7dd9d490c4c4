package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Renders one month tile at least 68dp tall. The test tag embeds monthLabel, so two cells with the
 * same label share a tag.
 */
@Composable
private fun StatementMonthCell(
    month: StatementCalendarMonth,
    modifier: Modifier = Modifier,
    onOpen: (() -> Unit)? = null,
) {
    val palette = MaterialTheme.colorScheme
    val typography = MaterialTheme.typography
    // The cell is only clickable when an open handler is supplied.
    val clickableModifier = modifier
        .heightIn(min = 68.dp)
        .testTag("statement-month-${month.monthLabel}")
        .let { base -> onOpen?.let { base.clickable(role = Role.Button, onClick = it) } ?: base }
    // Status is matched on the exact label text, so any other spelling or casing falls to the
    // neutral else branch. The translucent tints are composited over an opaque theme colour, which
    // gives a solid container instead of one the parent shows through.
    val containerColor = when (month.statusLabel) {
        "Final" -> palette.secondary.copy(alpha = 0.16f).compositeOver(palette.onPrimary)
        "Processing" -> palette.tertiary.copy(alpha = 0.14f).compositeOver(palette.background)
        else -> palette.secondaryContainer
    }
    val borderColor = when (month.statusLabel) {
        "Final" -> palette.secondary.copy(alpha = 0.45f)
        "Processing" -> palette.tertiary.copy(alpha = 0.25f)
        else -> palette.outlineVariant
    }
    Surface(
        modifier = clickableModifier,
        shape = RoundedCornerShape(12.dp),
        color = containerColor,
        border = BorderStroke(1.dp, borderColor),
    ) {
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = month.monthLabel,
                style = typography.labelSmall,
                color = palette.onSurfaceVariant,
            )
            // Kept to one line so the tile height stays steady; long amounts are cut rather than
            // wrapped.
            Text(
                text = month.amountLabel,
                style = typography.titleSmall,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                color = if (month.statusLabel == "Final") {
                    palette.secondary
                } else {
                    palette.onSurface
                },
            )
            // Colour follows the same status mapping as the container and border.
            Text(
                text = month.statusLabel,
                style = typography.bodySmall,
                maxLines = 1,
                color = when (month.statusLabel) {
                    "Final" -> palette.secondary
                    "Processing" -> palette.tertiary
                    else -> palette.onSurfaceVariant
                },
            )
        }
    }
}
