/*
 * Builds the shared panel pieces in Compose: a bordered surface whose content lays out in a
 * column, a footer row for its actions, a status line announced to accessibility services, and a
 * plain vector icon. Spacing, radius and colours come from the GarriMex token objects and the
 * Material theme, so token changes restyle the panels together.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * A bordered panel. [spaced] gives its children the medium gap, otherwise they sit closer.
 * [semanticLabel] names the panel for accessibility services.
 */
@Composable
fun GarriMexPanel(
    modifier: Modifier = Modifier,
    spaced: Boolean = true,
    semanticLabel: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The pane title is added after the caller's modifier and only when a label is given, so an
    // unlabelled panel adds no semantics.
    Surface(
        modifier = modifier.then(
            if (semanticLabel != null) Modifier.semantics { paneTitle = semanticLabel } else Modifier,
        ),
        shape = RoundedCornerShape(GarriMexRadii.card),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, GarriMexTokens.colors.border),
    ) {
        // Padding md sits inside the border, and spacedBy puts the gap only between children, not
        // before the first or after the last.
        Column(
            modifier = Modifier.padding(GarriMexSpacing.md),
            verticalArrangement = Arrangement.spacedBy(if (spaced) GarriMexSpacing.md else GarriMexSpacing.xs),
            content = content,
        )
    }
}

/** The action row at the foot of a panel, at its end unless [alignStart]. */
@Composable
fun GarriMexPanelFooter(
    modifier: Modifier = Modifier,
    alignStart: Boolean = false,
    content: @Composable RowScope.() -> Unit,
) {
    // The end or start alignment only shows when the caller's modifier makes the row wider than
    // its children.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(
            GarriMexSpacing.xs,
            if (alignStart) Alignment.Start else Alignment.End,
        ),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/**
 * A status line: the [status] word, the [message] under it and, when both are given, a
 * [trailing] text action. Changes are announced politely.
 */
@Composable
fun GarriMexReadinessStatus(
    status: String,
    message: String?,
    modifier: Modifier = Modifier,
    trailing: String? = null,
    onTrailingClick: (() -> Unit)? = null,
) {
    // The live region covers the whole row, so a new status or message is announced after current
    // speech instead of interrupting it.
    Row(
        modifier = modifier.semantics { liveRegion = LiveRegionMode.Polite },
        horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the text all the width the button does not need, which keeps the
        // trailing action at the end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xxs),
        ) {
            Text(
                text = status,
                style = MaterialTheme.typography.labelMedium,
                color = GarriMexTokens.colors.foreground,
            )
            if (message != null) {
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodySmall,
                    color = GarriMexTokens.colors.mutedForeground,
                )
            }
        }
        // A label without a handler, or a handler without a label, draws no button.
        if (trailing != null && onTrailingClick != null) {
            TextButton(
                onClick = onTrailingClick,
                modifier = Modifier.heightIn(min = GarriMexTokens.minTouchTarget),
            ) {
                Text(trailing)
            }
        }
    }
}

/**
 * Tint defaults to the surrounding content colour, and a null contentDescription marks the icon as
 * decorative for accessibility services.
 */
@Composable
fun GarriMexVectorIcon(
    vector: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    Icon(imageVector = vector, contentDescription = contentDescription, modifier = modifier, tint = tint)
}
