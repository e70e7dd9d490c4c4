/*
 * FinalReviewScreen renders a scrolling release review page from a FinalReviewState, showing a
 * heading with two metric cards, a card of section rows, a list of blockers and a submit area.
 * Titles, row contents, metric strings and the default action label come from
 * DistributionRenderContracts.finalReview(state), while confirmation, submitting, submitted and
 * error values are read straight from the state. The second overload collects a
 * FinalReviewComponent's state and passes its navigateTo, openConfirmation and confirmSubmission
 * methods in as callbacks. User actions go to the component, and the new state it emits redraws
 * the page. Submitting takes two presses: the first opens confirmation and the second confirms.
 */
package com.garrimex.mobile.feature.distribution

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.StudioPrimitiveSpec
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioMetricCard
import com.garrimex.mobile.core.ui.StudioRow
import com.garrimex.mobile.core.ui.StudioStickyAction

internal val reviewScreens = listOf("RS3", "RC2", "TW1", "RW4", "RV2")

@Composable
fun FinalReviewScreen(
    state: FinalReviewState,
    onNavigateToBlocker: (String) -> Unit,
    onOpenConfirmation: () -> Unit,
    onConfirmSubmission: () -> Unit,
    onBack: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // The contract is rebuilt on every recomposition, so every string it supplies follows the
    // current state.
    val contract = DistributionRenderContracts.finalReview(state)
    // The bottom padding is the navigation bar height plus its inset, so the submit area can
    // scroll clear of the bar.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            bottom = StudioPrimitiveSpec.bottomNavigationHeight + StudioPrimitiveSpec.bottomNavigationBottomInset,
        ),
    ) {
        item(key = "review-heading") {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 17.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.md),
            ) {
                Text(
                    text = contract.title,
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.ExtraBold,
                )
                Text(
                    text = "Check each section before sending this release for review.",
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.bodyLarge,
                )
                state.draft.latestReviewNote?.let { note ->
                    Text(
                        text = note,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm),
                    verticalAlignment = Alignment.Top,
                ) {
                    // contract.details must hold at least four entries or indexing throws: 0 and 1
                    // give the Tracks value and hint, and 2 and 3 give the Destinations value and
                    // hint.
                    StudioMetricCard(
                        label = "Tracks",
                        value = contract.details[0],
                        modifier = Modifier.weight(1f),
                        hint = contract.details[1],
                    )
                    StudioMetricCard(
                        label = "Destinations",
                        value = contract.details[2],
                        modifier = Modifier.weight(1f),
                        hint = contract.details[3],
                    )
                }
            }
        }
        item(key = "review-complete") {
            StudioCard(modifier = Modifier.padding(horizontal = 17.dp, vertical = 8.dp)) {
                // Rows are drawn in the order the contract lists them, with no filtering here.
                contract.rows.forEach { row ->
                    StudioRow(
                        title = row.title,
                        detail = row.detail,
                        meta = row.meta,
                        chip = row.chip,
                    )
                }
            }
        }
        item(key = "review-blockers") {
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("Needs attention", style = MaterialTheme.typography.titleMedium)
                // Each blocker becomes a button that passes its screen string to
                // onNavigateToBlocker. With no blockers, only the "Needs attention" heading shows.
                state.blockers.forEach { blocker ->
                    OutlinedButton(
                        onClick = { onNavigateToBlocker(blocker.screen) },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(blocker.message) }
                }
            }
        }
        item(key = "review-submit") {
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The label, click handler and enabled flag all switch on confirmationVisible. If
                // it is false and canConfirmSubmission is false, the button shows the contract's
                // first action, or an empty label if there are no actions, and stays disabled.
                // Once it is true, the button reads "Confirm submission" and is disabled while
                // submitting, so a second press cannot start another submission mid-flight.
                StudioStickyAction(
                    label = if (state.confirmationVisible) "Confirm submission" else contract.actions.firstOrNull() ?: "",
                    onClick = if (state.confirmationVisible) onConfirmSubmission else onOpenConfirmation,
                    enabled = if (state.confirmationVisible) !state.submitting else state.canConfirmSubmission,
                )
                OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("Back") }
                // The submitting and submitted flags are checked separately, so both lines show if
                // the state sets both.
                if (state.submitting) Text("Submitting release")
                if (state.submitted) Text("Submitted for review")
                // An error appears only when errorMessage is non-null.
                state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        }
    }
}

@Composable
fun FinalReviewScreen(component: FinalReviewComponent, onBack: () -> Unit = {}, modifier: Modifier = Modifier) {
    // collectAsState subscribes to the component's state, so each new value recomposes the
    // stateless overload.
    val state by component.state.collectAsState()
    // The method references are bound to this component instance, so the callbacks act on the same
    // object whose state is shown.
    FinalReviewScreen(
        state = state,
        onNavigateToBlocker = component::navigateTo,
        onOpenConfirmation = component::openConfirmation,
        onConfirmSubmission = component::confirmSubmission,
        onBack = onBack,
        modifier = modifier,
    )
}
