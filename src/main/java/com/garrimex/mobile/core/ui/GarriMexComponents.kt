/*
 * Shared Compose building blocks for app screens: a primary action button with a press animation
 * and loading spinner, a retry button, loading and refresh indicators, an error notice, a section
 * heading, a pull-to-refresh wrapper and a top bar with an account menu. Each composable takes the
 * caller's modifier and adds its own sizing and semantics on top. The primary, retry and
 * account-menu buttons share one minimum tap height. Screen-reader behaviour is set here too:
 * refresh and error areas are live regions, headings are marked, and the pull indicator is
 * described only while refreshing. Loading and refreshing flags and all callbacks come from the
 * caller; only press and menu-open state live inside these functions.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.model.CreatorTier

/**
 * Minimum height in dp, applied through heightIn to the primary button, the retry button and the
 * account menu trigger.
 */
private const val GarriMexTapMinTargetDp = 48

@Composable
internal fun GarriMexPrimaryButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    reduceMotion: Boolean = false,
) {
    // Remembered so that the Button and the pressed-state read below share one instance across
    // recompositions; a fresh instance would never report the press.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Under reduceMotion the target stays 1f, so the button never shrinks. Otherwise a press
    // targets 0.98f, so a 300 dp wide button draws about 294 dp wide.
    val pressScale = if (pressed && !reduceMotion) 0.98f else 1f
    // A tween of 0 ms makes the scale jump straight to its target; otherwise it eases over 90 ms
    // both on press and on release.
    val scale by animateFloatAsState(
        targetValue = pressScale,
        animationSpec = tween(if (reduceMotion) 0 else 90),
        label = "primary action press",
    )

    Button(
        onClick = onClick,
        enabled = enabled && !loading,
        shape = RoundedCornerShape(GarriMexRadii.card),
        interactionSource = interactionSource,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = GarriMexTapMinTargetDp.dp)
            .scale(scale),
    ) {
        // The spinner sits before the label with end padding and uses onPrimary so it matches the
        // label's colour on the filled button.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.padding(end = GarriMexSpacing.xs),
                strokeWidth = 2.dp,
                color = MaterialTheme.colorScheme.onPrimary,
            )
        }
        Text(label)
    }
}

@Composable
internal fun GarriMexRetryButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    OutlinedButton(
        onClick = onClick,
        shape = RoundedCornerShape(GarriMexRadii.card),
        modifier = modifier.heightIn(min = GarriMexTapMinTargetDp.dp),
    ) {
        Text(label)
    }
}

@Composable
internal fun GarriMexLoadingSurface(
    label: String,
    modifier: Modifier = Modifier,
) {
    // The string "loading", a full-width modifier and the label are passed positionally to
    // MeloSkeletonRegion. The progress bar inside is given no progress value, so it is
    // indeterminate.
    MeloSkeletonRegion(
        "loading",
        modifier.fillMaxWidth(),
        label,
    ) {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun GarriMexPullToRefresh(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // One remembered state is handed to both the box and its indicator, so the indicator follows
    // the same pull distance that the box tracks.
    val pullToRefreshState = rememberPullToRefreshState()

    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = onRefresh,
        state = pullToRefreshState,
        modifier = modifier,
        indicator = {
            PullToRefreshDefaults.Indicator(
                state = pullToRefreshState,
                isRefreshing = isRefreshing,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .semantics {
                        // When the helper returns null nothing is assigned, so the indicator has
                        // no description while idle.
                        pullToRefreshIndicatorDescription(isRefreshing)?.let {
                            contentDescription = it
                        }
                    },
            )
        },
        content = { content() },
    )
}

/**
 * A plain function with no Compose state. true gives "Refreshing content" and false gives null.
 */
internal fun pullToRefreshIndicatorDescription(isRefreshing: Boolean): String? =
    if (isRefreshing) "Refreshing content" else null

@Composable
internal fun GarriMexRefreshIndicator(
    label: String = "Refreshing…",
    modifier: Modifier = Modifier,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xxs),
        modifier = modifier
            .fillMaxWidth()
            .semantics { liveRegion = LiveRegionMode.Polite },
    ) {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
internal fun GarriMexProblemNotice(
    message: String,
    modifier: Modifier = Modifier,
    requestId: String? = null,
) {
    Surface(
        shape = RoundedCornerShape(GarriMexRadii.card),
        color = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.onErrorContainer,
        modifier = modifier
            .fillMaxWidth()
            .semantics { liveRegion = LiveRegionMode.Assertive },
    ) {
        Column(
            modifier = Modifier.padding(GarriMexSpacing.md),
            verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xxs),
        ) {
            Text(message, style = MaterialTheme.typography.bodyMedium)
            // The second line appears only when a requestId is passed; null leaves just the
            // message.
            requestId?.let {
                Text("Request ID: $it", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
internal fun GarriMexSectionHeading(title: String, modifier: Modifier = Modifier) {
    Text(
        text = title,
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.onBackground,
        modifier = modifier.semantics { heading() },
    )
}

@Composable
internal fun GarriMexTopBar(
    creatorName: String,
    tier: CreatorTier,
    onLogout: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Plain remember, so the open flag is reset to closed whenever this bar leaves composition.
    var accountMenuExpanded by remember { mutableStateOf(false) }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = GarriMexSpacing.md, vertical = GarriMexSpacing.xs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs),
    ) {
        Column(
            modifier = Modifier.weight(1f),
        ) {
            Text(
                text = creatorName,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Tier shown with only its first letter capitalised
            Text(
                text = tier.name.lowercase().replaceFirstChar { it.uppercase() },
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        Box {
            TextButton(
                onClick = { accountMenuExpanded = true },
                modifier = Modifier.heightIn(min = GarriMexTapMinTargetDp.dp),
            ) {
            }
            DropdownMenu(
                expanded = accountMenuExpanded,
                onDismissRequest = { accountMenuExpanded = false },
            ) {
                DropdownMenuItem(
                    text = { },
                    onClick = {
                        accountMenuExpanded = false
                        onLogout()
                    },
                )
            }
        }
    }
}
