/*
 * Renders a rights-split editor for a distribution draft as one scrolling list: a heading with
 * allocation totals, summary rows and an optional track picker, one section per rights layer with
 * editable percentages and collaborator search, then a save area. The first overload only reads a
 * RightsEditorState and reports edits, searches, additions and saves through callbacks. The second
 * collects a component's state flow and routes those callbacks to component methods, so each
 * change returns as a new state and recomposes the screen. Title and summary rows come from a
 * render contract built from that same state.
 */
package com.garrimex.mobile.feature.distribution

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioMetricCard
import com.garrimex.mobile.core.ui.StudioRow
import com.garrimex.mobile.core.ui.StudioStickyAction

/**
 * Stateless screen whose content depends only on its arguments plus the local search text, so
 * every edit must come back through a new state to show up.
 */
@Composable
fun RightsWorkspaceScreen(state: RightsEditorState, onCollaboratorsChanged: (String, List<RightsCollaboratorInput>) -> Unit, onSave: (RightsSaveRequest) -> Unit, searchResults: List<DistributionCollaborator> = emptyList(), onSearchCollaborators: (String) -> Unit = {}, onAddCollaborator: (String, DistributionCollaborator) -> Unit = { _, _ -> }, tracks: List<DistributionTrack> = emptyList(), selectedTrackId: String? = null, onTrackSelected: (String) -> Unit = {}, onBack: () -> Unit = {}, modifier: Modifier = Modifier) {
    // The search text is one remembered value for the whole screen, so every layer's search field
    // shows and edits the same text; the contract is rebuilt from state on each recomposition.
    var collaboratorSearch by remember { mutableStateOf("") }; val contract = DistributionRenderContracts.rightsWorkspace(state)
    // The metric cards show the state's allocated and remaining-or-excess values as given, with no
    // formatting here.
    LazyColumn(modifier = modifier.fillMaxSize()) { item(key = "rights-heading") { Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 17.dp, vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.md)) { Text(contract.title, style = MaterialTheme.typography.headlineSmall); Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm), verticalAlignment = Alignment.Top) { StudioMetricCard("Allocated", state.allocatedTotal, Modifier.weight(1f)); StudioMetricCard("Remaining", state.remainingOrExcess, Modifier.weight(1f)) }; StudioCard { for (row in contract.rows) StudioRow(row.title, row.detail, chip = row.chip) }
    // The picker appears only with two or more tracks and sorts by position, then id, so equal
    // positions keep a stable order; the selected track is marked by matching selectedTrackId.
    if (tracks.size > 1) { androidx.compose.material3.Text("Track"); tracks.sortedWith(compareBy({ it.position }, { it.id })).forEach { track -> androidx.compose.material3.OutlinedButton(onClick = { onTrackSelected(track.id) }, modifier = Modifier.fillMaxWidth()) { androidx.compose.material3.Text(if (track.id == selectedTrackId) "${track.position}. ${track.title} (selected)" else "${track.position}. ${track.title}") } } } } }
        // Each layer's heading turns underscores into spaces and capitalises the first letter, so
        // "a_b" reads "A b". A percentage edit sends the layer's whole list with only the entry at
        // that index replaced, and its error flag comes from the matching
        // "layers.<layer>.collaborators.<index>.percentage" key. The shared search results appear
        // under every layer, and each Add button passes its own layer.
        ReleaseDraftTrackRightLayers.all.forEach { layer -> item(key = "rights-$layer") { val collaborators = state.groups[layer].orEmpty(); Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { Text(layer.replace('_', ' ').replaceFirstChar { it.uppercase() }, style = MaterialTheme.typography.titleMedium); collaborators.forEachIndexed { index, entry -> AssistChip(onClick = {}, label = { Text(entry.displayName) }); androidx.compose.material3.OutlinedTextField(value = entry.percentage, onValueChange = { valueText -> onCollaboratorsChanged(layer, collaborators.mapIndexed { i, current -> if (i == index) current.copy(percentage = valueText) else current }) }, modifier = Modifier.fillMaxWidth(), label = { Text("Percentage") }, isError = state.fieldErrors.containsKey("layers.$layer.collaborators.$index.percentage")) }; androidx.compose.material3.OutlinedTextField(value = collaboratorSearch, onValueChange = { collaboratorSearch = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Search collaborators") }); Button(onClick = { onSearchCollaborators(collaboratorSearch) }) { Text("Search") }; when (state.collaboratorSearchState) { CollaboratorSearchState.Loading -> Text("Searching collaborators"); CollaboratorSearchState.Failed -> Text("Collaborators could not be searched.", color = MaterialTheme.colorScheme.error); else -> Unit }; searchResults.forEach { add -> androidx.compose.material3.OutlinedButton(onClick = { onAddCollaborator(layer, add) }, modifier = Modifier.fillMaxWidth()) { Text("Add ${add.displayName}") } } } } }
        // The save request is built from state only when the button is pressed. A failed save
        // shows the first "base" error, or a generic prompt if there is none.
        item(key = "rights-save") { Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { StudioStickyAction("Save rights", { onSave(state.saveRequest()) }, enabled = state.canSave); OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("Back") }; when (val saveState = state.saveState) { RightsSaveState.Saving -> Text("Saving rights"); RightsSaveState.Saved -> Text("Rights saved"); RightsSaveState.Failed -> Text(state.fieldErrors["base"]?.firstOrNull() ?: "Check the highlighted rights fields.", color = MaterialTheme.colorScheme.error); is RightsSaveState.Stale -> Text("This draft changed elsewhere. Reload to compare revision ${saveState.currentRevision}.", color = MaterialTheme.colorScheme.error); RightsSaveState.Idle -> Unit } } }
    }
}
/**
 * Stateful overload: the save callback ignores the request passed to it and calls component.save
 * with onContinue.
 */
@Composable
fun RightsWorkspaceScreen(component: RightsEditorComponent, tracks: List<DistributionTrack> = emptyList(), selectedTrackId: String? = null, onTrackSelected: (String) -> Unit = {}, onBack: () -> Unit = {}, onContinue: (DistributionDraft) -> Unit = {}, modifier: Modifier = Modifier) { val searchState by component.state.collectAsState(); RightsWorkspaceScreen(searchState, component::replaceCollaborators, { component.save(onContinue) }, searchResults = searchState.collaboratorResults, onSearchCollaborators = component::searchCollaborators, onAddCollaborator = component::addCollaborator, tracks = tracks, selectedTrackId = selectedTrackId, onTrackSelected = onTrackSelected, onBack = onBack, modifier = modifier) }
