/*
 * Renders a page heading as a vertical stack, 7dp apart: an optional breadcrumb line, a title row
 * with an optional trailing action, and an optional subtitle. The breadcrumb shows only when a
 * non-blank workspace name is passed. The section label defaults to the title, so by default the
 * breadcrumb is just the workspace name. The title is exposed to accessibility services as a
 * heading.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * A static local recomposes everything below the providing point when its value changes, rather
 * than tracking individual readers. Consumers that read it and get no provider see "GARRIMEX".
 */
val LocalStudioWorkspaceName = staticCompositionLocalOf<String> { "GARRIMEX" }

@Composable
fun StudioPageHeading(
    workspaceName: String? = null,
    title: String,
    sectionLabel: String? = title,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    trailingAction: (@Composable () -> Unit)? = null,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        // A null, empty or whitespace-only name hides the breadcrumb line and its gap. For
        // example, workspace "Studio", title "Sales" and section "Reports" give "Studio /
        // Reports", while leaving the section at its default gives "Studio".
        if (!workspaceName.isNullOrBlank()) {
            // The section is only appended when it differs from the title.
            val breadcrumb = if (sectionLabel == null || sectionLabel == title) workspaceName else "$workspaceName / $sectionLabel"
            Text(
                text = breadcrumb,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives the title all row width the trailing action leaves, so a long title
            // wraps instead of pushing the action out. The heading semantics let screen readers
            // jump between headings.
            Text(
                text = title,
                modifier = Modifier
                    .weight(1f)
                    .semantics { heading() },
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.headlineLarge,
                fontWeight = FontWeight.Bold,
            )
            // The action keeps its own measured size at the row's end, centred vertically against
            // the title.
            trailingAction?.invoke()
        }
        // Unlike the breadcrumb, only null is checked here, so a blank subtitle still takes a line
        // and a 7dp gap.
        if (subtitle != null) {
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}
