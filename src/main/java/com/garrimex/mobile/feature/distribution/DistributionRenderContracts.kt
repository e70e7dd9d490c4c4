/*
 * Turns distribution feature state into screen render contracts for release setup, cover crop,
 * track editor, rights workspace, takedowns and final review. Each builder reads only its argument
 * and returns a new contract of title, details, rows, actions and, for setup, steps, so they share
 * no state and need no call order. Chips and counts come from string status fields compared
 * against fixed literals, so any status value not listed falls through to a default label. Two
 * private helpers map upload states to chip text and crop stages to labels.
 */
package com.garrimex.mobile.feature.distribution

internal object DistributionRenderContracts {
    /**
     * A null draft still renders: the title becomes "Untitled release", the artist becomes "Add
     * primary artist", and both steps are incomplete. The release-details step checks the raw
     * fields, so placeholder text never counts as filled in.
     */
    fun releaseSetup(draft: DistributionDraft?): DistributionScreenRenderContract {
        val title = draft?.setup?.title?.takeIf { it.isNotBlank() } ?: "Untitled release"
        val primary = draft?.setup?.primaryArtistName?.takeIf { it.isNotBlank() } ?: "Add primary artist"
        val artwork = draft?.cover
        // All three must hold. For example, state "ready" with a null assetUrl leaves artworkReady
        // false, which gives the "Add artwork to continue" detail and the "Crop" chip.
        val artworkReady = artwork?.state == "ready" && artwork.assetId != null && artwork.assetUrl != null
        return DistributionScreenRenderContract(
            title = "Create your release",
            details = listOf("New release", "Draft", "Complete the essentials, then add optional context."),
            rows = listOf(
                DistributionRowRenderContract("Artwork", if (artworkReady) "Cover artwork ready" else "Add artwork to continue", chip = if (artworkReady) "Ready" else "Crop"),
                DistributionRowRenderContract("Release details", "$title · $primary", chip = "Complete"),
                DistributionRowRenderContract("Optional details", "Myanmar title and admin notes", chip = "Open"),
            ),
            actions = listOf("Save and continue"),
            steps = listOf(
                DistributionStepRenderContract("artwork", artworkReady, artwork?.assetId, artwork?.assetUrl),
                DistributionStepRenderContract("release-details", !draft?.setup?.title.isNullOrBlank() && !draft?.setup?.primaryArtistName.isNullOrBlank()),
            ),
        )
    }

    /**
     * Zoom shows the raw scale through toString, so 1.5 renders as "1.5" with no rounding or
     * percent sign.
     */
    fun coverCrop(state: CoverCropState): DistributionScreenRenderContract =
        DistributionScreenRenderContract(
            title = "Frame your artwork",
            details = listOf("Crop cover", "Cancel", "Reset"),
            rows = listOf(
                DistributionRowRenderContract("Rotate 90°", "Everything inside the square appears on your release."),
                DistributionRowRenderContract("Drag", "Move the artwork inside the fixed square."),
                DistributionRowRenderContract("Pinch", "Pinch the artwork or use the zoom slider."),
                DistributionRowRenderContract("Zoom", state.scale.toString(), chip = "1:1"),
                DistributionRowRenderContract("Crop state", state.stage.label(), chip = "Saved locally"),
            ),
            actions = listOf("Use this crop"),
        )

    /**
     * A blank track title falls back to "Untitled track"; the upload chip combines the master and
     * karaoke states through uploadChip.
     */
    fun trackEditor(state: TrackEditorState): DistributionScreenRenderContract =
        DistributionScreenRenderContract(
            title = "Native Groups",
            details = listOf("Dedicated full-screen editor", "Track ${state.trackId}"),
            rows = listOf(
                DistributionRowRenderContract("Metadata", state.title.ifBlank { "Untitled track" }, chip = "Editable"),
                DistributionRowRenderContract("Uploads", "Master and karaoke files are server-authoritative", chip = uploadChip(state.masterUpload, state.karaokeUpload)),
                DistributionRowRenderContract("Collaborators", "Five-layer summary is collapsed by default", chip = "Summary"),
                DistributionRowRenderContract("Overflow", "Delete is a confirmed overflow action", chip = "More"),
            ),
            actions = listOf("Done", "Previous", "Next"),
        )

    /**
     * Rows follow the order of ReleaseDraftTrackRightLayers.all, and a layer with no entry in
     * groups is treated as empty. A layer reads "Ready" only if it has collaborators and the whole
     * editor's canSave is true, so an empty layer shows "Not ready" even when saving is allowed.
     */
    fun rightsWorkspace(state: RightsEditorState): DistributionScreenRenderContract =
        DistributionScreenRenderContract(
            title = "Native Rights Groups",
            details = listOf("Allocated ${state.allocatedTotal}", "Remaining ${state.remainingOrExcess}"),
            rows = ReleaseDraftTrackRightLayers.all.map { layer ->
                val summary = state.groups[layer].orEmpty()
                // For example, a key "publisher_share" becomes the title "Publisher Share".
                DistributionRowRenderContract(
                    // snake_case layer key shown as capitalized words
                    title = layer.split('_').joinToString(" ") { it.replaceFirstChar { char -> char.uppercase() } },
                    detail = if (summary.isEmpty()) "No collaborators yet" else "${summary.size} collaborators",
                    chip = if (summary.isNotEmpty() && state.canSave) "Ready" else "Not ready",
                )
            },
            actions = listOf("Save rights"),
        )

    fun takedowns(state: TakedownsState): DistributionScreenRenderContract {
        // Only pending and processing count as active, and only rejected and failed need
        // attention; other statuses appear only in the total. For example, groups that are
        // pending, failed and completed give "3 total requests", "1 active", "1 needs attention".
        val active = state.groups.count { it.status == "pending" || it.status == "processing" }
        val attention = state.groups.count { it.status == "rejected" || it.status == "failed" }
        return DistributionScreenRenderContract(
            title = "Release Groups",
            details = listOf("${state.groups.size} total requests", "$active active", "$attention ${if (attention == 1) "needs" else "need"} attention"),
            rows = state.groups.map { group ->
                DistributionRowRenderContract(
                    title = group.title,
                    detail = group.nextStep,
                    meta = group.releaseId,
                    chip = group.status,
                )
            },
            actions = listOf("Continue"),
        )
    }

    fun finalReview(state: FinalReviewState): DistributionScreenRenderContract {
        // A track is ready only when its master state is exactly "ready" and its rights are ready.
        val readyTracks = state.draft.tracks.count { it.masterState == "ready" && it.rightsReady }
        // Only destinations with selected set are counted here, as in the scope counts below.
        val selectedDestinations = state.draft.selectedDestinations.count { it.selected }
        // The word follows the count, so 1 gives "1 blocker" and 0 gives "0 blockers".
        val blockers = state.blockers.size
        val local = state.draft.selectedDestinations.count { it.selected && it.scope == "local" }
        // Anything that isn't exactly "local" counts as international. These two counts cover
        // only selected destinations, so their sum always equals the selected count.
        val international = state.draft.selectedDestinations.count { it.selected && it.scope != "local" }
        // The first and third detail entries are bare numbers (track count and selected
        // destination count) with no label attached.
        return DistributionScreenRenderContract(
            title = "Native Review Groups",
            details = listOf(
                state.draft.tracks.size.toString(),
                "$readyTracks ready",
                selectedDestinations.toString(),
                "$blockers ${if (blockers == 1) "blocker" else "blockers"}",
            ),
            rows = listOf(
                DistributionRowRenderContract("Release status", state.draft.status, chip = if (state.submitted) "Submitted" else "Review"),
                DistributionRowRenderContract("Needs attention", if (state.blockers.isEmpty()) "No blockers" else state.blockers.joinToString { it.message }, chip = if (state.blockers.isEmpty()) "Ready" else "Blockers"),
                DistributionRowRenderContract("Platform digest", "$local local · $international international"),
                DistributionRowRenderContract("Admin note", state.draft.latestReviewNote ?: "Optional note before submission"),
            ),
            actions = listOf(
                when {
                    // Either flag shows the submit action. Otherwise it reads "Fix blockers" even
                    // when the blocker list is empty.
                    state.canConfirmSubmission || state.confirmationVisible -> "Submit for review"
                    else -> "Fix blockers"
                },
            ),
        )
    }

    /**
     * Branch order decides the chip. A complete master gives "Uploaded" whatever the karaoke state
     * is, while a complete karaoke alone falls through to the later checks. When the two states
     * differ, Picking wins over Preparing, then Uploading, Failed and Cancelled. For example,
     * master Failed with karaoke Uploading gives "Uploading", and two states matching no branch
     * give "Required".
     */
    private fun uploadChip(master: TrackUploadState, karaoke: TrackUploadState): String = when {
        master is TrackUploadState.Complete && karaoke is TrackUploadState.Complete -> "Uploaded"
        master is TrackUploadState.Complete -> "Uploaded"
        master is TrackUploadState.Picking || karaoke is TrackUploadState.Picking -> "Choosing"
        master is TrackUploadState.Preparing || karaoke is TrackUploadState.Preparing -> "Preparing"
        master is TrackUploadState.Uploading || karaoke is TrackUploadState.Uploading -> "Uploading"
        master is TrackUploadState.Failed || karaoke is TrackUploadState.Failed -> "Retry"
        master is TrackUploadState.Cancelled || karaoke is TrackUploadState.Cancelled -> "Cancelled"
        else -> "Required"
    }

    /**
     * Gives the lowercase label shown in the "Crop state" row. Uploading and Failed are matched
     * with is because they are types rather than single objects, and the when lists every stage
     * without an else.
     */
    private fun DistributionUploadStage.label(): String = when (this) {
        DistributionUploadStage.Idle -> "idle"
        DistributionUploadStage.Selected -> "selected"
        DistributionUploadStage.Preparing -> "preparing"
        is DistributionUploadStage.Uploading -> "uploading"
        DistributionUploadStage.Finalizing -> "finalizing"
        DistributionUploadStage.Complete -> "complete"
        is DistributionUploadStage.Failed -> "failed"
    }
}
