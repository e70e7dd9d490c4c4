/*
 * Renders the destination-picking step of a distribution flow as one scrolling list. The list has
 * a heading block with the selection count, errors and catalog load status, then local and
 * international checkbox groups, then action buttons and save status. The first overload collects
 * the component's state and routes each UI event to a component method. The second overload draws
 * only from a DestinationSelectionState and its callbacks. Checking a box only calls onToggle, so
 * a check mark changes only when a new state arrives with an updated selectedIds.
 */
package com.garrimex.mobile.feature.distribution

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RevenueDestinationsScreen(
    component: RevenueDestinationsComponent,
    onBack: () -> Unit = {},
    onContinue: (DistributionDraft?) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // collectAsState recomposes the screen on every emission of component.state, and the by
    // delegate unwraps the State value.
    val state by component.state.collectAsState()
    // The save lambda calls component.save with a callback that forwards whatever draft it
    // receives to onContinue, so this path is how a draft reaches the next step.
    RevenueDestinationsScreen(
        state = state,
        onToggle = component::toggle,
        onSave = { request -> component.save { draft -> onContinue(draft) } },
        onDiscardUnsavedChanges = component::discardUnsavedChanges,
        onBack = onBack,
        onContinue = onContinue,
        onRetryCatalog = component::retryLoad,
        modifier = modifier,
    )
}

@Composable
fun RevenueDestinationsScreen(
    state: DestinationSelectionState,
    onToggle: (String) -> Unit,
    onSave: (DestinationSaveRequest) -> Unit,
    onDiscardUnsavedChanges: () -> Unit,
    onBack: () -> Unit = {},
    onContinue: (DistributionDraft?) -> Unit = {},
    onRetryCatalog: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Every item gets a key, either a fixed string or a destination id, so keys must be unique
    // across the whole list.
    LazyColumn(modifier.fillMaxSize()) {
        item("destinations-heading") {
            Column(
                Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("Revenue destinations", style = MaterialTheme.typography.headlineSmall)
                Text("Choose where this release can earn revenue.")
                Text(
                    "${state.selectedCount} selected",
                    style = MaterialTheme.typography.titleMedium,
                )
                // The error line appears only while selectionError is non-null.
                state.selectionError?.let { mapping -> Text(mapping, color = MaterialTheme.colorScheme.error) }
                // Any load state other than Loading and Failed adds nothing to the heading.
                when (state.catalogLoadState) {
                    DestinationCatalogLoadState.Loading -> Text("Loading destinations")
                    DestinationCatalogLoadState.Failed -> {
                        Text("Destinations could not be loaded.", color = MaterialTheme.colorScheme.error)
                        OutlinedButton(onClick = onRetryCatalog) { Text("Retry") }
                    }

                    else -> Unit
                }
            }
        }
        // Both groups check membership against the same selectedIds set.
        destinationGroup("local", "Local destinations", state.local, state.selectedIds, onToggle)
        destinationGroup(
            "international",
            "International destinations",
            state.international,
            state.selectedIds,
            onToggle,
        )
        item("destinations-actions") {
            Column(
                Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // saveRequest() is built at click time from the state captured in this
                // composition, and the button stays disabled unless canSave is true.
                Button(
                    onClick = { onSave(state.saveRequest()) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = state.canSave,
                ) { Text("Save destinations") }
                // This button always passes null, so no draft travels with it.
                Button(
                    onClick = { onContinue(null) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = state.canContinue,
                ) { Text("Continue to summary") }
                OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("Back") }
                // The discard button exists only while hasUnsavedChanges is true.
                if (state.hasUnsavedChanges) {
                    OutlinedButton(
                        onClick = onDiscardUnsavedChanges,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Discard changes") }
                }
                // Binding saveState to a val lets the Stale branch read currentRevision through a
                // smart cast.
                when (val saveState = state.saveState) {
                    DestinationSaveState.Saving -> Text("Saving destinations")
                    DestinationSaveState.Saved -> Text("Destinations saved")
                    is DestinationSaveState.Stale ->
                        Text(
                            "This draft changed elsewhere. Reload to compare revision ${saveState.currentRevision}.",
                            color = MaterialTheme.colorScheme.error,
                        )

                    // Shows the first server message under the "base" key, or a generic hint when
                    // that key is missing or its list is empty.
                    DestinationSaveState.Failed ->
                        Text(
                            state.serverFieldErrors["base"]?.firstOrNull() ?: "Check your destination selection.",
                            color = MaterialTheme.colorScheme.error,
                        )

                    DestinationSaveState.Idle -> Unit
                }
            }
        }
    }
}

/**
 * Adds one heading item and one row per destination, with the heading keyed like
 * "destinations-local-heading" so the two groups do not collide.
 */
private fun LazyListScope.destinationGroup(
    key: String,
    title: String,
    destinations: List<DestinationOption>,
    selectedIds: Set<String>,
    onToggle: (String) -> Unit,
) {
    item("destinations-$key-heading") {
        Text(
            title,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            style = MaterialTheme.typography.titleMedium,
        )
    }
    // Each row is keyed by destination id rather than index, so ids must be unique within the list
    // because LazyColumn rejects duplicate keys.
    items(destinations.size, key = { index -> destinations[index].id }) { index ->
        val destination = destinations[index]
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // onCheckedChange ignores the new boolean and just toggles by id, leaving the checked
            // value to be recomputed from selectedIds.
            Checkbox(checked = destination.id in selectedIds, onCheckedChange = { onToggle(destination.id) })
            Text(destination.name)
        }
    }
}
