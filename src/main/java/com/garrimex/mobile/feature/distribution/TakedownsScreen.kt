/*
 * Renders the takedown flow as one lazy list: a heading with metrics from a render contract, one
 * card per group with a select button, and, once a group is selected, a request form. The screen
 * keeps no state of its own. Every value comes from TakedownsState and every user action goes out
 * through a callback, so the caller must update the state before any selection, reason, checkbox
 * or confirmation change appears. The action button works in two stages: Continue first, then the
 * same spot confirms the request.
 */
package com.garrimex.mobile.feature.distribution

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioMetricCard
import com.garrimex.mobile.core.ui.StudioRow
import com.garrimex.mobile.core.ui.StudioStickyAction

@Composable
fun TakedownsScreen(
    state: TakedownsState,
    onSelect: (String) -> Unit,
    onReasonChanged: (String) -> Unit,
    onConsequenceConfirmed: () -> Unit,
    onOpenConfirmation: () -> Unit,
    onConfirmTakedown: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The contract is rebuilt from state on every recomposition and supplies the heading title and
    // the metric detail strings.
    val contract = DistributionRenderContracts.takedowns(state)
    LazyColumn(modifier = modifier.fillMaxSize()) {
        item(key = "takedowns-heading") {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 17.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.md),
            ) {
                Text(contract.title, style = MaterialTheme.typography.headlineSmall)
                Text("Each request affects one destination row, not every platform release.")
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm),
                ) {
                    // Details are read by position with getOrNull, so a list shorter than three
                    // entries gives null captions instead of throwing. The Active value becomes an
                    // empty string through orEmpty. Total counts the groups directly rather than
                    // using the contract.
                    StudioMetricCard("Total", state.groups.size.toString(), Modifier.weight(1f), contract.details.getOrNull(0))
                    StudioMetricCard("Active", contract.details.getOrNull(1).orEmpty(), Modifier.weight(1f), contract.details.getOrNull(2))
                }
            }
        }
        // Each item is keyed by releaseId, so two groups with the same releaseId would give
        // duplicate keys, which LazyColumn rejects.
        items(state.groups.size, key = { index -> state.groups[index].releaseId }) { index ->
            val group = state.groups[index]
            StudioCard(Modifier.padding(horizontal = 17.dp, vertical = 8.dp)) {
                StudioRow(group.title, group.nextStep, meta = group.releaseId, chip = group.status)
                // The label marks the row whose releaseId equals selectedReleaseId. Tapping any
                // row, including the selected one, still calls onSelect.
                OutlinedButton(onClick = { onSelect(group.releaseId) }, modifier = Modifier.fillMaxWidth()) {
                    Text(
                        if (group.releaseId == state.selectedReleaseId) "Selected destination" else "Request takedown for this destination",
                    )
                }
            }
        }
        // The request form exists only while selectedGroup is non-null, and it is added as one
        // extra item after all the group cards.
        state.selectedGroup?.let { selected ->
            item(key = "takedown-request") {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text("Request for ${selected.title}", style = MaterialTheme.typography.titleMedium)
                    OutlinedTextField(
                        value = state.reason,
                        onValueChange = onReasonChanged,
                        label = { Text("Optional reason") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Row(Modifier.fillMaxWidth()) {
                        // Only a check confirms; unchecking is ignored.
                        Checkbox(
                            checked = state.consequenceConfirmed,
                            onCheckedChange = { checked -> if (checked) onConsequenceConfirmed() },
                        )
                        Text(
                            "I understand this affects only the selected destination row.",
                            modifier = Modifier.padding(top = 12.dp),
                        )
                    }
                    // While confirmationVisible is false, the button reads Continue, calls
                    // onOpenConfirmation and is enabled only if canOpenConfirmation is true. Once
                    // confirmationVisible is true, it is always enabled and calls
                    // onConfirmTakedown.
                    StudioStickyAction(
                        label = if (state.confirmationVisible) "Confirm takedown request" else "Continue",
                        onClick = if (state.confirmationVisible) onConfirmTakedown else onOpenConfirmation,
                        enabled = if (state.confirmationVisible) true else state.canOpenConfirmation,
                    )
                    // The final confirmation copy appears below the button only in the second
                    // stage, next to the confirm label.
                    if (state.confirmationVisible) {
                        Text(state.finalConfirmationCopy, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
    }
}
