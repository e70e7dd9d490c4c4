/*
 * Renders a track editor entirely from a TrackEditorState: a header and summary rows from the
 * derived render contract, navigation buttons, a title field, separate upload controls for master
 * and karaoke audio, a save action and a delete confirmation. The screen keeps no state of its
 * own. Each user action leaves through a callback, so nothing visible changes until the caller
 * passes back an updated state. The master and karaoke sections map upload states to controls in
 * the same way, each with its own callbacks and stored state string.
 */
package com.garrimex.mobile.feature.distribution

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioRow
import com.garrimex.mobile.core.ui.StudioStickyAction

@Composable
fun TrackEditorScreen(
    state: TrackEditorState,
    onTitleChanged: (String) -> Unit,
    onSave: () -> Unit,
    onChooseMaster: () -> Unit,
    onCancelMaster: () -> Unit,
    onRetryMaster: () -> Unit,
    onChooseKaraoke: () -> Unit,
    onCancelKaraoke: () -> Unit,
    onRetryKaraoke: () -> Unit,
    onDeleteRequested: () -> Unit,
    onDeleteConfirmed: () -> Unit,
    onDeleteDismissed: () -> Unit,
    onDone: () -> Unit = {},
    onPrevious: () -> Unit = {},
    onNext: () -> Unit = {},
    hasPrevious: Boolean = false,
    hasNext: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The contract is rebuilt from state on every recomposition, and the header title and card
    // rows come from it rather than from state fields directly.
    val contract = DistributionRenderContracts.trackEditor(state)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 17.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.md),
    ) {
        Text(contract.title)
        Row(
            horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs),
            verticalAlignment = Alignment.Top,
        ) {
            // Previous and Next are enabled only by hasPrevious and hasNext, which default to
            // false, so a caller that omits them gets disabled navigation while Done stays
            // enabled.
            OutlinedButton(onClick = onPrevious, enabled = hasPrevious) {
                Text("Previous track")
            }
            OutlinedButton(onClick = onDone) {
                Text("Done")
            }
            OutlinedButton(onClick = onNext, enabled = hasNext) {
                Text("Next track")
            }
        }
        StudioCard {
            contract.rows.forEach { row ->
                StudioRow(
                    title = row.title,
                    detail = row.detail,
                    meta = row.meta,
                    chip = row.chip,
                )
            }
        }
        // The field shows state.title and forwards each edit, so typed text appears only after the
        // caller updates the state.
        OutlinedTextField(
            value = state.title,
            onValueChange = onTitleChanged,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Title") },
        )
        // Picking, Preparing and Uploading all offer Cancel, Failed and Cancelled share the same
        // Retry button, and Complete shows only a confirmation.
        when (val upload = state.masterUpload) {
            TrackUploadState.Picking -> {
                Text("Choosing master audio…")
                OutlinedButton(onClick = onCancelMaster) { Text("Cancel") }
            }
            TrackUploadState.Preparing -> {
                Text("Preparing master audio…")
                OutlinedButton(onClick = onCancelMaster) { Text("Cancel") }
            }
            is TrackUploadState.Uploading -> {
                // The lambda reads upload.progress, and the indicator draws it on a 0.0 to 1.0
                // scale, so a value of 0.5 fills half the bar.
                LinearProgressIndicator(
                    progress = { upload.progress },
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedButton(onClick = onCancelMaster) { Text("Cancel") }
            }
            TrackUploadState.Failed, TrackUploadState.Cancelled -> {
                Button(onClick = onRetryMaster) { Text("Retry upload") }
            }
            TrackUploadState.Complete -> {
                Text("Master uploaded")
            }
            // Idle still reads as uploaded when masterState is exactly "ready", which hides the
            // choose button for a master that is already stored; any other value, including
            // "Ready", shows the button.
            TrackUploadState.Idle -> {
                if (state.masterState == "ready") {
                    Text("Master uploaded")
                } else {
                    OutlinedButton(onClick = onChooseMaster) { Text("Choose master audio") }
                }
            }
        }
        // This section mirrors the master section but uses the karaoke callbacks and karaokeState.
        when (val upload = state.karaokeUpload) {
            TrackUploadState.Picking -> {
                Text("Choosing karaoke audio…")
                OutlinedButton(onClick = onCancelKaraoke) { Text("Cancel") }
            }
            TrackUploadState.Preparing -> {
                Text("Preparing karaoke audio…")
                OutlinedButton(onClick = onCancelKaraoke) { Text("Cancel") }
            }
            is TrackUploadState.Uploading -> {
                LinearProgressIndicator(
                    progress = { upload.progress },
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedButton(onClick = onCancelKaraoke) { Text("Cancel") }
            }
            TrackUploadState.Failed, TrackUploadState.Cancelled -> {
                Button(onClick = onRetryKaraoke) { Text("Retry upload") }
            }
            TrackUploadState.Complete -> {
                Text("Karaoke uploaded")
            }
            TrackUploadState.Idle -> {
                if (state.karaokeState == "ready") {
                    Text("Karaoke uploaded")
                } else {
                    OutlinedButton(onClick = onChooseKaraoke) { Text("Choose karaoke audio") }
                }
            }
        }
        // The notice line is shown only when uploadNotice is non-null.
        state.uploadNotice?.let { Text(it) }
        // During Saving the label changes and the button is disabled, which blocks a second onSave
        // until saveState leaves Saving.
        StudioStickyAction(
            label = if (state.saveState is TrackSaveState.Saving) "Saving…" else "Save track",
            onClick = onSave,
            enabled = state.saveState !is TrackSaveState.Saving,
        )
        // Only Saved and Failed add a result line, and Failed shows its own message; every other
        // save state adds nothing.
        when (val save = state.saveState) {
            TrackSaveState.Saved -> Text("Track saved")
            is TrackSaveState.Failed -> Text(save.message)
            else -> Unit
        }
        OutlinedButton(onClick = onDeleteRequested) { Text("Delete track") }
    }
    // The dialog sits outside the Column and stays up while confirmDelete is true. Both dismissal
    // paths call onDeleteDismissed, so the caller must clear the flag to close it.
    if (state.confirmDelete) {
        AlertDialog(
            onDismissRequest = onDeleteDismissed,
            confirmButton = { Button(onClick = onDeleteConfirmed) { Text("Delete") } },
            dismissButton = { OutlinedButton(onClick = onDeleteDismissed) { Text("Cancel") } },
            title = { Text("Delete track?") },
            text = { Text("This track will be removed.") },
        )
    }
}
