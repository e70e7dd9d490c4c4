/*
 * Shows the detail of one promotion's music link inside pull-to-refresh, and turns each button tap
 * into a PromotionAction passed to onAction. The content value and a refreshing flag are taken
 * from GrowthContentState. GrowthScreenFrame gets the raw state and onRetry, while the body draws
 * only once a detail exists. Artwork drawing is left to the caller's artworkContent, which
 * receives a DestinationCoverModel built from the detail's hero. Click lambdas are remembered
 * against onAction and the detail or destination, so they are rebuilt only when one of those
 * changes.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.ui.GarriMexPullToRefresh
import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.StudioSecondaryAction

@Composable
fun PromotionDetailScreen(
    state: GrowthContentState<PromotionDetail>,
    onAction: (PromotionAction) -> Unit,
    onRefresh: () -> Unit,
    actionMessage: String? = null,
    onRetry: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    artworkContent: @Composable (DestinationCoverModel) -> Unit = {},
) {
    // The safe cast gives null for every state other than Content, for example Loading, so the
    // frame body below then draws nothing.
    val detail = (state as? GrowthContentState.Content<PromotionDetail>)?.value
    // The spinner shows while a Content state has refreshing set, or while the state is Loading;
    // every other state gives false.
    val refreshing = (state as? GrowthContentState.Content<PromotionDetail>)?.refreshing == true ||
        state == GrowthContentState.Loading
    GarriMexPullToRefresh(
        refreshing,
        onRefresh,
        modifier,
    ) {
        // Without a detail the semantics fall back to unavailable("Music link"), so the frame
        // still gets a label during loading.
        GrowthScreenFrame(
            semantic = detail?.let(GrowthScreenSemantics::promotionDetail)
                ?: GrowthScreenSemantics.unavailable("Music link"),
            state = state,
            onRetry = onRetry,
            modifier = Modifier,
        ) {
            // This early return leaves the frame's content lambda while detail is null; after this
            // line detail is smart-cast to non-null for every read below.
            detail ?: return@GrowthScreenFrame
            // A non-null actionMessage is drawn above the card; null draws nothing.
            actionMessage?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
            StudioCard {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.md),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Row weights are 1f here and 0.82f for the artwork, so this text column gets
                    // about 1 / 1.82 ≈ 55% of the free width.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        modifier = Modifier.weight(1f),
                    ) {
                        Text(
                            text = "LIVE  \u00b7  MUSIC LINK",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.primary,
                        )
                        Text(
                            text = detail.title,
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            text = detail.artist,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Text(
                            text = "Updated destination page",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // The artwork column has a fixed 112dp height and takes the remaining share,
                    // about 45%, of the row.
                    Column(
                        modifier = Modifier.height(112.dp).weight(0.82f),
                    ) {
                        artworkContent(DestinationCoverModel.from(detail.hero))
                    }
                }
            }
            // maxLines = 1 keeps a long share URL to a single line.
            Text(
                text = detail.shareUrl,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary,
                maxLines = 1,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs),
            ) {
                // The remember is keyed on detail, so a refreshed detail rebuilds the lambda and
                // the tap uses the current shareUrl.
                StudioPrimaryAction(
                    label = "Open live page",
                    onClick = remember(onAction, detail) { { onAction(PromotionAction.OpenLive(detail.shareUrl)) } },
                    modifier = Modifier.weight(1f),
                )
                StudioSecondaryAction(
                    label = "Share",
                    onClick = remember(onAction, detail) { { onAction(PromotionAction.Share(detail.shareUrl, detail.title)) } },
                    modifier = Modifier.weight(1f),
                )
            }
            // Each destination gets a row followed by a divider, and the last row has one too; an
            // empty list draws no rows.
            detail.destinations.forEach { destination ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 7.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm),
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            destination.name,
                            style = MaterialTheme.typography.titleSmall,
                        )
                        // Only the host part of the destination link is shown
                        Text(
                            text = destination.url.removePrefix("https://").substringBefore('/'),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // This remember is keyed per destination, so each row's button opens its own
                    // url.
                    TextButton(
                        onClick = remember(onAction, destination) { { onAction(PromotionAction.OpenLive(destination.url)) } },
                    ) { Text("Open") }
                }
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            }
            // The analytics button appears only when analyticsAvailable is true, and it sends the
            // detail's id rather than a URL.
            if (detail.analyticsAvailable) {
                StudioSecondaryAction(
                    label = "View analytics",
                    onClick = remember(onAction, detail) { { onAction(PromotionAction.OpenAnalytics(detail.id)) } },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // Copy link is always shown, and it sends the same shareUrl as the Open live page and
            // Share buttons.
            StudioSecondaryAction(
                label = "Copy link",
                onClick = remember(onAction, detail) { { onAction(PromotionAction.Copy(detail.shareUrl)) } },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
