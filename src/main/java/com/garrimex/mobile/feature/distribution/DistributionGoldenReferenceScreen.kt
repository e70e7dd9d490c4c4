/*
 * Renders a distribution screen from a DistributionScreenRenderContract. The screen has a
 * scrolling list with a header, a grid of point cards laid out two per row, and a bottom area with
 * an optional secondary text button above a primary button that is always shown. The public entry
 * point decides whether to wrap that content in pull-to-refresh, depending only on whether a
 * refresh callback was passed. Button labels come from the contract's actions list through two
 * extension functions, and the secondary label exists only when a secondary handler is supplied.
 * Header texts fall back to fixed strings when the contract's details list is too short.
 */
package com.garrimex.mobile.feature.distribution

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.GarriMexPrimaryButton
import com.garrimex.mobile.core.ui.GarriMexPullToRefresh
import com.garrimex.mobile.core.ui.GarriMexRadii
import com.garrimex.mobile.core.ui.GarriMexSpacing

/**
 * When onRefresh is null, isRefreshing is ignored because no pull-to-refresh container is built.
 */
@Composable
fun DistributionGoldenReferenceScreen(
    contract: DistributionScreenRenderContract,
    onPrimary: () -> Unit,
    modifier: Modifier = Modifier,
    primaryEnabled: Boolean = true,
    primaryLoading: Boolean = false,
    isRefreshing: Boolean = false,
    onRefresh: (() -> Unit)? = null,
    onSecondary: (() -> Unit)? = null,
) {
    // Without a refresh handler, the caller's modifier goes straight to the content. With one, the
    // pull-to-refresh container takes the caller's modifier plus fillMaxSize, and the inner
    // content just fills that container.
    if (onRefresh == null) {
        DistributionGoldenReferenceContent(
            contract = contract,
            onPrimary = onPrimary,
            primaryEnabled = primaryEnabled,
            primaryLoading = primaryLoading,
            onSecondary = onSecondary,
            modifier = modifier,
        )
    } else {
        GarriMexPullToRefresh(
            isRefreshing = isRefreshing,
            onRefresh = onRefresh,
            modifier = modifier.fillMaxSize(),
        ) {
            DistributionGoldenReferenceContent(
                contract = contract,
                onPrimary = onPrimary,
                primaryEnabled = primaryEnabled,
                primaryLoading = primaryLoading,
                onSecondary = onSecondary,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

@Composable
private fun DistributionGoldenReferenceContent(
    contract: DistributionScreenRenderContract,
    onPrimary: () -> Unit,
    primaryEnabled: Boolean,
    primaryLoading: Boolean,
    onSecondary: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Passing whether onSecondary exists into the label lookup ties the secondary button's
    // visibility to having a handler, not just to the contract having a second action.
    val primaryActionLabel = contract.primaryDistributionActionLabel()
    val secondaryActionLabel = contract.secondaryDistributionActionLabel(onSecondary != null)

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) gives the list only the height left after the buttons below it. The buttons
        // therefore stay pinned to the bottom while the list scrolls.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(
                horizontal = GarriMexSpacing.lg,
                vertical = GarriMexSpacing.lg,
            ),
            verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs),
        ) {
            // The header reads details by position 0, 1 and 2, each with its own fallback. For
            // example, a details list of size 1 shows its own first entry, then the two fallback
            // strings for the second and third texts.
            item(key = "distribution-golden-header") {
                Column(verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = contract.details.getOrElse(0) { "Release workflow" },
                            color = MaterialTheme.colorScheme.onBackground,
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = FontWeight.ExtraBold,
                        )
                        Text(
                            text = contract.details.getOrElse(1) { "Draft workspace" },
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.ExtraBold,
                        )
                    }
                    Text(
                        text = contract.title,
                        color = MaterialTheme.colorScheme.onBackground,
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text(
                        text = contract.details.getOrElse(2) { "Continue your release setup." },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // All cards sit inside one lazy item, so every card row is composed together rather
            // than row by row as it scrolls into view.
            item(key = "distribution-golden-cards") {
                Column(verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs)) {
                    // Two cards per row.
                    contract.rows.chunked(2).forEach { rowChunk ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The glyph parity forms a checkerboard. indexOf(row)/2 is the chunk
                            // number, so adding the column flips parity on each new row. For rows
                            // 0 to 3, the sums are 0, 1, 1 and 2, which gives the first, second,
                            // second and first glyph. indexOf returns the first equal element, so
                            // a row equal to an earlier one takes the earlier position. With an
                            // odd row count, the last chunk has one card, and its weight(1f) makes
                            // it span the whole row.
                            rowChunk.forEachIndexed { column, row ->
                                DistributionGoldenPointCard(
                                    title = row.title,
                                    detail = row.detail,
                                    glyph = if ((contract.rows.indexOf(row) / 2 + column) % 2 == 0) {
                                        "\u25a4"
                                    } else {
                                        "\u25c7"
                                    },
                                    modifier = Modifier.weight(1f),
                                )
                            }
                        }
                    }
                }
            }
            // This trailing item puts one more spacedBy gap plus 1dp below the cards.
            item(key = "distribution-golden-spacer") {
                Spacer(modifier = Modifier.height(1.dp))
            }
        }
        // requireNotNull cannot fail here, because secondaryActionLabel is non-null only when
        // onSecondary was non-null.
        if (secondaryActionLabel != null) {
            TextButton(
                onClick = requireNotNull(onSecondary),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .heightIn(min = 38.dp),
            ) {
                Text(text = secondaryActionLabel)
            }
        }
        // The primary button always renders; enabled and loading are passed through unchanged from
        // the entry point's defaults or the caller.
        GarriMexPrimaryButton(
            label = primaryActionLabel,
            onClick = onPrimary,
            modifier = Modifier.padding(GarriMexSpacing.md).fillMaxWidth(),
            enabled = primaryEnabled,
            loading = primaryLoading,
        )
    }
}

/**
 * Uses the first action as the label, falling back to "Continue" when actions is empty.
 */
internal fun DistributionScreenRenderContract.primaryDistributionActionLabel(): String =
    actions.firstOrNull() ?: "Continue"

/**
 * With no handler the result is always null. With a handler, the result is the second action, or
 * null when actions has fewer than two entries, which hides the button even though a handler
 * exists.
 */
internal fun DistributionScreenRenderContract.secondaryDistributionActionLabel(
    hasObservableHandler: Boolean = false,
): String? =
    if (hasObservableHandler) {
        actions.getOrNull(1)
    } else {
        null
    }

/**
 * The card has a fixed 128dp height, so long text cannot grow it. The detail is cut to four lines
 * with an ellipsis, and the title has no line limit. The shadow uses clip = false, so content
 * inside the card is not clipped to its rounded shape by the shadow modifier.
 */
@Composable
private fun DistributionGoldenPointCard(
    title: String,
    detail: String,
    glyph: String,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier
            .height(128.dp)
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(GarriMexRadii.card),
                clip = false,
            ),
        color = MaterialTheme.colorScheme.surface,
        shape = RoundedCornerShape(GarriMexRadii.card),
        tonalElevation = 1.dp,
    ) {
        Column(
            modifier = Modifier.padding(GarriMexSpacing.sm),
            verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xxs),
        ) {
            // The glyph badge is a fixed 31dp square with its own 10dp corner radius, separate
            // from the card radius, and the glyph is centred inside it.
            Surface(
                modifier = Modifier.size(31.dp),
                color = MaterialTheme.colorScheme.primaryContainer,
                shape = RoundedCornerShape(10.dp),
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = glyph,
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.ExtraBold,
                    )
                }
            }
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.ExtraBold,
            )
            // The detail style copies labelSmall but overrides the size to 9sp and the line height
            // to 12sp, so four lines fit inside the fixed card height.
            Text(
                text = detail,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = 9.sp,
                    lineHeight = 12.sp,
                ),
                maxLines = 4,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
