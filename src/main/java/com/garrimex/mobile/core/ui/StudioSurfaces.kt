/*
 * Layout pieces for studio screens: a glass card, a screen frame with an optional heading, a list
 * row with an optional trailing chip, and a metric card that places its texts inside the glass
 * card. None of them holds state; each lays out the strings and slots it is given. StudioRow skips
 * optional texts that are null or empty, while the metric card skips only a null hint. The metric
 * card relies on the card's column, so its three texts get the card's 12dp gap.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A glass panel whose children stack with a 12dp gap inside the panel padding. */
@Composable
fun StudioCard(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(StudioPrimitiveSpec.panelPadding),
    content: @Composable () -> Unit,
) {
    // fillMaxWidth comes after the caller's modifier, so size limits the caller sets earlier in
    // the chain still apply.
    MeloGlassSurface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(GarriMexRadii.card),
    ) {
        // The padding sits inside the glass surface, so the glass covers the padded area. When
        // content emits several children, the column spaces them.
        Column(
            modifier = Modifier.fillMaxWidth().padding(contentPadding),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            content()
        }
    }
}

/**
 * A screen body: the page heading (left out when [showHeading] is false) and the content below
 * it, inside the screen gutter. It does not scroll itself; callers that scroll pass it in
 * [modifier]. [eyebrow] is a small label above the heading. [activeNavId] names the navigation
 * entry the screen belongs to and tags the frame with it.
 */
@Composable
fun StudioScreenFrame(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    eyebrow: String? = null,
    sectionLabel: String? = title,
    workspaceName: String? = LocalStudioWorkspaceName.current,
    activeNavId: String? = null,
    utilities: (@Composable () -> Unit)? = null,
    showHeading: Boolean = true,
    contentSpacing: Dp = StudioPrimitiveSpec.contentSectionGap,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The test tag is added only when activeNavId is set; for example, "library" gives the tag
    // studio-frame-library. It comes before the padding, so the tagged node spans the whole frame
    // including the gutter, as does any scroll modifier the caller passed.
    Column(
        modifier = modifier
            .then(if (activeNavId != null) Modifier.testTag("studio-frame-$activeNavId") else Modifier)
            .padding(horizontal = StudioPrimitiveSpec.screenGutter, vertical = GarriMexSpacing.md),
        verticalArrangement = Arrangement.spacedBy(contentSpacing),
    ) {
        // With the heading hidden, the content starts at the top padding, and eyebrow, subtitle
        // and utilities are not used.
        if (showHeading) {
            Column(verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xxs)) {
                if (eyebrow != null) {
                    Text(
                        text = eyebrow,
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                // sectionLabel defaults to the title and workspaceName to the composition local,
                // so a caller must pass null explicitly to give the heading no value. The
                // utilities slot becomes the heading's trailing action.
                StudioPageHeading(
                    workspaceName = workspaceName,
                    title = title,
                    sectionLabel = sectionLabel,
                    subtitle = subtitle,
                    trailingAction = utilities,
                )
            }
        }
        content()
    }
}

/**
 * A list row: the title, an optional detail line and meta line under it, and an optional
 * [chip] label at the end.
 */
@Composable
fun StudioRow(
    title: String,
    detail: String? = null,
    modifier: Modifier = Modifier,
    meta: String? = null,
    chip: String? = null,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted text column is measured after the chip and takes the width that is left, so
        // a wide chip narrows the title, detail and meta lines.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xxs),
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall,
                maxLines = StudioPrimitiveSpec.rowTitleMaxLines,
                overflow = TextOverflow.Ellipsis,
            )
            // Null and empty both skip the line, so an empty string adds no extra gap; the meta
            // line and the chip follow the same rule.
            if (!detail.isNullOrEmpty()) {
                Text(
                    text = detail,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            if (!meta.isNullOrEmpty()) {
                Text(
                    text = meta,
                    style = MaterialTheme.typography.labelSmall,
                    color = DarkStudioPalette.tertiaryText,
                )
            }
        }
        // The chip keeps to one line and sits at the end, vertically centred against the text
        // column.
        if (!chip.isNullOrEmpty()) {
            Text(
                text = chip,
                modifier = Modifier
                    .meloGlass(shape = CircleShape, kind = MeloGlassKind.Control)
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
            )
        }
    }
}

/** A small card with a label, a large value and an optional hint under it. */
@Composable
fun StudioMetricCard(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    hint: String? = null,
) {
    StudioCard(modifier = modifier) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = value,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold,
        )
        // Only null hides the hint. An empty string still adds a Text and the card's gap, unlike
        // StudioRow, which also skips empty strings.
        if (hint != null) {
            Text(
                text = hint,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
