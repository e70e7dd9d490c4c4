/*
 * Shows the health of each connected platform inside the shared growth screen frame, and builds a
 * support case draft for a platform that needs repair. The screen takes platforms only from a
 * Content state and hands loading, error and retry handling to GrowthScreenFrame. Each platform
 * gets a row whose status label and clickability both depend on hasRepairAction.
 * supportDraftForPlatformRepair maps a platform's repair kind to a support category, falling back
 * to "technical".
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.StudioCard

@Composable
fun ConnectedPlatformsScreen(
    state: GrowthContentState<List<ConnectedPlatformHealth>>,
    renderedState: GrowthRenderedUiState = GrowthRenderedUiState(),
    onRenderedStateChanged: (GrowthRenderedUiState) -> Unit = {},
    onPlatformSelected: (ConnectedPlatformHealth) -> Unit = {},
    onRetry: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Any state other than Content gives an empty list, so both the screen semantics and the rows
    // see no platforms while loading or after a failure.
    val platforms = (state as? GrowthContentState.Content)?.value.orEmpty()
    // The frame receives an empty loadingContent block, so this screen adds nothing of its own
    // while loading.
    GrowthScreenFrame(
        semantic = GrowthScreenSemantics.connectedPlatforms(platforms),
        state = state,
        onRetry = onRetry,
        renderedState = renderedState,
        onRenderedStateChanged = onRenderedStateChanged,
        modifier = modifier,
        loadingContent = {},
    ) {
        StudioCard {
            Text(
                text = PostConnectionBatchTwoContract.CONNECTED_PLATFORMS_LABEL,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        platforms.forEach { platform ->
            val rowModifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 64.dp)
                .let { base ->
                    if (platform.hasRepairAction()) {
                        // Keyed on the callback and the platform, so the same click lambda is
                        // reused across recompositions until either of them changes.
                        val selected = remember(onPlatformSelected, platform) {
                            { onPlatformSelected(platform) }
                        }
                        base.clickable(onClick = selected)
                    } else {
                        // A platform without a repair action gets no click handler, so tapping its
                        // row does nothing.
                        base
                    }
                }
            Row(
                modifier = rowModifier.padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = platform.name,
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        text = when {
                            // Only Unknown health replaces repairKind with a fixed message; every
                            // other health shows repairKind as it is, even when it is blank or
                            // "none".
                            platform.health == PlatformHealth.Unknown -> "Status is not currently known"
                            else -> platform.repairKind
                        },
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Order matters: the repair check runs first, and since it needs Attention health,
                // an Attention platform whose repairKind is "none" or blank falls through to
                // "Needs attention".
                Text(
                    text = when {
                        platform.hasRepairAction() -> "Repair"
                        platform.health == PlatformHealth.Healthy -> "Connected"
                        platform.health == PlatformHealth.Unknown -> "Status unknown"
                        else -> "Needs attention"
                    },
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        }
    }
}

/**
 * True only for Attention health with a non-blank repairKind that is not "none" in any letter
 * case; for example, "NONE" or "  " gives false.
 */
internal fun ConnectedPlatformHealth.hasRepairAction(): Boolean =
    health == PlatformHealth.Attention &&
        !repairKind.equals("none", ignoreCase = true) &&
        repairKind.isNotBlank()

internal fun supportDraftForPlatformRepair(item: ConnectedPlatformHealth): SupportCaseDraft {
    // The kind is lowercased only for the category lookup; the subject and body keep the original
    // text. A kind that is not in SUPPORT_CATEGORIES after lowercasing gets the category
    // "technical".
    val repairKind = item.repairKind.lowercase()
    return SupportCaseDraft(
        category = repairKind.takeIf { it in SUPPORT_CATEGORIES } ?: "technical",
        subject = "${item.name} connection needs attention",
        body = "Please help repair the ${item.name} connection (${item.repairKind}).",
    )
}
