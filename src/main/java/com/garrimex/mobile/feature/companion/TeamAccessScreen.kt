/*
 * Shows who has access to the user's creator teams. TeamAccessScreen places everything inside
 * AccountDetailScaffold, which gets the back callback, and branches on the LoadState the caller
 * passes in. Idle and Loading show a skeleton. Error shows a message and a retry button. Data
 * hands the loaded TeamAccess to TeamAccessContent. That content shows a summary card, one row per
 * person, a clickable support row and a full-width support button, and both support controls call
 * the same onSupport. Neither function keeps state, so loading and reloading belong entirely to
 * the caller.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.StudioPrimitiveSpec

/**
 * Each callback is reachable only from one branch: onRetry from the error view, onSupport from the
 * data view, and onBack through the scaffold in every state.
 */
@Composable
fun TeamAccessScreen(
    state: LoadState<TeamAccess>,
    onBack: () -> Unit,
    onSupport: () -> Unit,
    onRetry: () -> Unit,
) {
    AccountDetailScaffold(
        "Team access",
        "Team",
        "",
        onBack = onBack,
    ) {
        // Idle and Loading share one branch, so a screen whose load has not started looks the same
        // as one still in progress.
        when (state) {
            LoadState.Idle,
            LoadState.Loading,
            -> TeamAccessSkeleton()

            is LoadState.Error ->
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(
                        "Could not load team access.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )

                    // The retry button only forwards onRetry and changes nothing here, so the
                    // error view stays until the caller supplies a new state.
                    StudioPrimaryAction("Retry", onRetry, Modifier.fillMaxWidth())
                }

            is LoadState.Data -> TeamAccessContent(state.items, onSupport)
        }
    }
}

/**
 * Stacks the summary card, the person list and the support button with 14dp gaps, reading only
 * people and its members from the given TeamAccess.
 */
@Composable
private fun TeamAccessContent(access: TeamAccess, onSupport: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Surface(
            Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = DarkStudioPalette.raisedSurface,
            contentColor = MaterialTheme.colorScheme.onSurface,
            border = BorderStroke(1.dp, DarkStudioPalette.divider),
        ) {
            Row(
                Modifier.padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // An empty 52dp tinted tile with no content, giving the card a fixed leading block
                // beside the text.
                Surface(
                    Modifier.size(52.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                ) {}

                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // Picks singular or plural from the list size, for example 1 gives "1 person
                    // with access", while 0 gives "0 people with access" and 3 gives "3 people
                    // with access".
                    Text(
                        "${access.people.size} ${if (access.people.size == 1) "person" else "people"} with access",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium,
                    )

                    Text(
                        "Across your creator teams",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }

        // A plain Column with forEach composes every row at once, however long the list is.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The row, name and status test tags are built from person.id, so they are unique only
            // when ids are unique.
            access.people.forEach { person ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 76.dp)
                        .testTag("team-person-row-${person.id}")
                        .padding(horizontal = 6.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the text column all the width the status label leaves, so
                    // long names wrap to at most two lines and then end in an ellipsis instead of
                    // pushing the label out.
                    Column(
                        Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(3.dp),
                    ) {
                        Text(
                            person.displayName,
                            Modifier.testTag("team-person-name-${person.id}"),
                            color = MaterialTheme.colorScheme.onSurface,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = MaterialTheme.typography.bodyLarge,
                        )

                        // isCurrent picks both this subtitle and the right-hand label: the current
                        // account shows "Current account" and "You", and every other person shows
                        // "Shared team access" and "Active".
                        Text(
                            if (person.isCurrent) {
                                "Current account"
                            } else {
                                "Shared team access"
                            },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }

                    Text(
                        if (person.isCurrent) {
                            "You"
                        } else {
                            "Active"
                        },
                        Modifier.testTag("team-person-status-${person.id}"),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }

                // A divider follows every person, including the last, so the support row below is
                // separated from the list without a special case.
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            }

            // clickable comes before padding, so the whole padded row is the tap and ripple area,
            // and Role.Button lets accessibility services announce it as a button.
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 76.dp)
                    .clickable(role = Role.Button, onClick = onSupport)
                    .padding(horizontal = 6.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                    Text("Access changes", style = MaterialTheme.typography.bodyLarge)

                    Text(
                        "Managed through Tunefield support",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

                Text(
                    "Support",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelLarge,
                )
            }

            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        }

        // This is a second entry to onSupport, with a height floor from StudioPrimitiveSpec so it
        // meets the shared minimum touch target.
        StudioPrimaryAction(
            "Contact support",
            onSupport,
            Modifier
                .fillMaxWidth()
                .heightIn(min = StudioPrimitiveSpec.minimumTouchTarget)
                .testTag("team-contact-support"),
        )
    }
}
