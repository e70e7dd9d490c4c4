package com.garrimex.mobile.app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.garrimex.mobile.core.ui.GarriMexLoadingSurface
import com.garrimex.mobile.feature.distribution.CoverCropEvent
import com.garrimex.mobile.feature.distribution.CoverCropOperations
import com.garrimex.mobile.feature.distribution.CoverCropScreen
import com.garrimex.mobile.feature.distribution.CoverCropState
import com.garrimex.mobile.feature.distribution.CoverUploadCoordinator
import com.garrimex.mobile.feature.distribution.DestinationSelectionState
import com.garrimex.mobile.feature.distribution.DistributionComponent
import com.garrimex.mobile.feature.distribution.DistributionFileOperations
import com.garrimex.mobile.feature.distribution.DistributionFileResult
import com.garrimex.mobile.feature.distribution.DistributionGoldenReferenceScreen
import com.garrimex.mobile.feature.distribution.DistributionMutationResult
import com.garrimex.mobile.feature.distribution.DistributionRepository
import com.garrimex.mobile.feature.distribution.DistributionResult
import com.garrimex.mobile.feature.distribution.DistributionRenderContracts
import com.garrimex.mobile.feature.distribution.DistributionUploadStage
import com.garrimex.mobile.feature.distribution.FinalReviewScreen
import com.garrimex.mobile.feature.distribution.FinalReviewState
import com.garrimex.mobile.feature.distribution.ParticipationReleaseGroup
import com.garrimex.mobile.feature.distribution.PickedDistributionFile
import com.garrimex.mobile.feature.distribution.RelatedReleasesScreen
import com.garrimex.mobile.feature.distribution.RevenueDestinationsScreen
import com.garrimex.mobile.feature.distribution.RightsEditorState
import com.garrimex.mobile.feature.distribution.RightsWorkspaceScreen
import com.garrimex.mobile.feature.distribution.TakedownsScreen
import com.garrimex.mobile.feature.distribution.TakedownsState
import com.garrimex.mobile.feature.distribution.TrackEditorScreen
import com.garrimex.mobile.feature.distribution.TrackEditorState
import com.garrimex.mobile.feature.distribution.TrackUploadState
import com.garrimex.mobile.feature.distribution.TrackWorkspaceState
import com.garrimex.mobile.feature.distribution.TracksWorkspaceScreen
import com.garrimex.mobile.feature.distribution.UploadPurpose
import com.garrimex.mobile.feature.distribution.toQueueItem

/**
 * The release draft editor: one [DistributionComponent] per draft, the screen that the
 * destination names, and a [DistributionRouteCoordinator] that moves between the steps through the
 * root's history (so back walks the steps).
 */
@Composable
internal fun DistributionDestination(
    destination: AppDestination.Distribution,
    rootComponent: RootComponent,
    componentFactory: (String) -> DistributionComponent,
    repository: DistributionRepository,
    coverCropOperations: CoverCropOperations,
    fileOperations: DistributionFileOperations,
) {
    val draftId = destination.draftId
    val component = remember(draftId) { componentFactory(draftId) }
    val state by component.state.collectAsState()
    LaunchedEffect(component) { component.load() }
    val open = remember(component) {
        { screen: DistributionScreen ->
            val track = component.state.value.selectedTrackId.takeIf { screen == DistributionScreen.TrackEditor }
            rootComponent.onEvent(RootEvent.SeedDeepLink(AppDestination.Distribution(draftId, screen, track)))
        }
    }
    val coordinator = remember(component) {
        DistributionRouteCoordinator(
            onRouteChanged = open,
            onDistributionComplete = rootComponent::closeDistribution,
            onTrackSelected = { trackId ->
                TrackSelectAction(component)(trackId)
                rootComponent.updateDistributionTrackSelection(trackId)
            },
        )
    }
    val cropState = remember(component) { mutableStateOf(CoverCropState()) }
    val dispatchCrop = remember(component) {
        lateinit var upload: CoverUploadCoordinator
        fun dispatch(event: CoverCropEvent) {
            val transition = cropState.value.transition(event)
            cropState.value = transition.state
            if (transition.requestPicker) {
                coverCropOperations.requestPicker { result ->
                    val picked = result.getOrNull()
                    dispatch(CoverCropEvent.PickerResult(picked?.assetUri, picked?.preview, transition.operationId))
                }
            }
            upload.start(transition)
            // A finalized cover moves on to the tracks.
            if (event is CoverCropEvent.FinalizeCompleted && transition.state.stage == DistributionUploadStage.Complete) {
                open(DistributionScreen.Tracks)
            }
        }
        upload = CoverUploadCoordinator(
            CoverUploadOperationsAdapter(coverCropOperations),
            CoverUploadParentAdapter(component),
            { cropState.value },
            ::dispatch,
        )
        ::dispatch
    }
    val draft = state.draft
    if (destination.screen == DistributionScreen.Setup) {
        DistributionGoldenReferenceScreen(
            contract = DistributionRenderContracts.releaseSetup(draft),
            onPrimary = { component.saveAndContinue { open(DistributionScreen.CoverCrop) } },
            primaryEnabled = draft?.editable == true,
            primaryLoading = state.saving,
            isRefreshing = state.loading,
            onRefresh = component::refresh,
        )
        return
    }
    if (draft == null) {
        GarriMexLoadingSurface(label = "Loading release", modifier = Modifier.fillMaxSize())
        return
    }
    val tracks = draft.tracks
    val selectedTrack = (destination.selectedTrackId ?: state.selectedTrackId)
        ?.let { id -> tracks.firstOrNull { it.id == id } } ?: tracks.firstOrNull()
    when (destination.screen) {
        DistributionScreen.Setup -> Unit
        DistributionScreen.CoverCrop -> {
            LaunchedEffect(component) { CoverPreviewLoader(coverCropOperations, cropState).start() }
            CoverCropScreen(
                state = cropState.value,
                onEvent = dispatchCrop,
                onCancel = { rootComponent.navigateBack() },
            )
        }
        DistributionScreen.Tracks -> TracksWorkspaceScreen(
            state = TrackWorkspaceState(tracks.map { it.toQueueItem() }, state.selectedTrackId),
            onTrackSelected = openTrackReference(coordinator),
            onAddTrack = component.createTrackReference(),
            onBack = tracksBackReference(coordinator),
            onContinue = { coordinator.tracksContinue(tracks) },
        )
        DistributionScreen.TrackEditor -> if (selectedTrack == null) {
            // With no track left to edit, the editor goes back to the list.
            LaunchedEffect(coordinator) { EditorDoneAction(coordinator)() }
        } else {
            var editor by remember(selectedTrack.id) {
                mutableStateOf(TrackEditorState(selectedTrack.id, selectedTrack.title))
            }
            val picked = remember(selectedTrack.id) { mutableMapOf<UploadPurpose, Pair<String, PickedDistributionFile>>() }
            fun upload(purpose: UploadPurpose, attemptId: String, file: PickedDistributionFile) {
                picked[purpose] = attemptId to file
                component.uploadTrackAudio(attemptId, purpose, selectedTrack.id, file, fileOperations, onProgress = { progress ->
                    editor = editor.withUpload(purpose, TrackUploadState.Uploading(progress))
                }) { result ->
                    editor = when (result) {
                        is DistributionMutationResult.Saved -> editor.withUpload(purpose, TrackUploadState.Complete)
                        DistributionMutationResult.Cancelled -> editor.withUpload(purpose, TrackUploadState.Cancelled)
                        else -> editor.withUpload(purpose, TrackUploadState.Failed).copy(uploadNotice = result.message())
                    }
                }
            }
            fun choose(purpose: UploadPurpose) {
                val attemptId = component.nextFileAttemptId(purpose, selectedTrack.id)
                val master = purpose == UploadPurpose.Master
                val picking = if (master) editor.beginMasterPick(attemptId) else editor.beginKaraokePick(attemptId)
                // An attempt in progress keeps its place.
                if (picking == editor) return
                editor = picking
                fileOperations.pick(attemptId, purpose, onPreparing = {
                    editor = if (master) editor.masterPreparing(attemptId) else editor.karaokePreparing(attemptId)
                }) { result ->
                    when (result) {
                        is DistributionFileResult.Success -> result.file?.let { file ->
                            editor = if (master) editor.beginMasterUpload(attemptId) else editor.beginKaraokeUpload(attemptId)
                            upload(purpose, attemptId, file)
                        } ?: run { editor = editor.cancel(purpose) }
                        DistributionFileResult.Cancelled -> editor = editor.cancel(purpose)
                        is DistributionFileResult.Failure ->
                            editor = editor.withUpload(purpose, TrackUploadState.Failed).copy(uploadNotice = result.message)
                    }
                }
            }
            fun cancel(purpose: UploadPurpose) {
                val attemptId = if (purpose == UploadPurpose.Master) editor.masterAttemptId else editor.karaokeAttemptId
                attemptId?.let(fileOperations::cancel)
                editor = editor.cancel(purpose)
            }
            fun retry(purpose: UploadPurpose) {
                val (attemptId, file) = picked[purpose] ?: return choose(purpose)
                editor = if (purpose == UploadPurpose.Master) {
                    editor.retryMasterUpload().copy(masterAttemptId = attemptId)
                } else {
                    editor.retryKaraokeUpload().copy(karaokeAttemptId = attemptId)
                }
                upload(purpose, attemptId, file)
            }
            TrackEditorScreen(
                state = editor.copy(masterState = selectedTrack.masterState, karaokeState = selectedTrack.karaokeState),
                onTitleChanged = { title -> editor = editor.copy(title = title) },
                onSave = {
                    editor = editor.beginSave()
                    component.updateTrackTitle(selectedTrack.id, editor.title) { result ->
                        editor = if (result is DistributionMutationResult.Saved) editor.saveSucceeded() else editor.saveFailed(result.message())
                    }
                },
                onChooseMaster = { choose(UploadPurpose.Master) },
                onCancelMaster = { cancel(UploadPurpose.Master) },
                onRetryMaster = { retry(UploadPurpose.Master) },
                onChooseKaraoke = { choose(UploadPurpose.Karaoke) },
                onCancelKaraoke = { cancel(UploadPurpose.Karaoke) },
                onRetryKaraoke = { retry(UploadPurpose.Karaoke) },
                onDeleteRequested = { editor = editor.requestDelete() },
                onDeleteConfirmed = {
                    editor = editor.dismissDelete()
                    component.deleteTrack(selectedTrack.id) { result ->
                        if (result is DistributionMutationResult.Saved) coordinator.editorDone()
                    }
                },
                onDeleteDismissed = { editor = editor.dismissDelete() },
                onDone = EditorDoneAction(coordinator),
                onPrevious = { coordinator.editorPrevious(tracks, selectedTrack.id) },
                onNext = { coordinator.editorNext(tracks, selectedTrack.id) },
                hasPrevious = coordinator.hasPrevious(tracks, selectedTrack.id),
                hasNext = coordinator.hasNext(tracks, selectedTrack.id),
            )
        }
        DistributionScreen.Rights -> if (selectedTrack != null) {
            val rights = remember(selectedTrack.id, draft.revision) {
                component.rightsEditorComponent(
                    RightsEditorState.fromPersisted(
                        selectedTrack.id,
                        draft.revision,
                        selectedTrack.rights.associate { it.layer to it.collaborators },
                    ),
                )
            }
            LaunchedEffect(rights) { RightsLoader(rights).start() }
            RightsWorkspaceScreen(
                component = rights,
                tracks = tracks,
                selectedTrackId = selectedTrack.id,
                onTrackSelected = TrackSelectAction(component),
                onBack = RightsBackAction(coordinator),
                onContinue = RightsAcceptedAction(coordinator),
            )
        }
        DistributionScreen.Destinations -> {
            val destinations = remember(draftId, draft.revision) {
                component.destinationsComponent(
                    DestinationSelectionState(
                        draftId = draftId,
                        destinations = emptyList(),
                        selectedIds = draft.selectedDestinations.filter { it.selected }.map { it.id }.toSet(),
                        revision = draft.revision,
                    ),
                )
            }
            LaunchedEffect(destinations) { DestinationsLoader(destinations).start() }
            RevenueDestinationsScreen(
                component = destinations,
                onBack = DestinationsBackAction(coordinator),
                onContinue = { coordinator.destinationsAccepted() },
            )
        }
        DistributionScreen.Review -> {
            val review = remember(draftId, draft.revision) {
                component.finalReviewComponent(FinalReviewState(draft), submittedAcceptedReference(coordinator))
            }
            LaunchedEffect(review) { ReviewLoader(review).start() }
            val reviewState by review.state.collectAsState()
            FinalReviewScreen(
                state = reviewState,
                onNavigateToBlocker = { screenId ->
                    DistributionScreen.entries.firstOrNull { it.id == screenId }?.let(open)
                },
                onOpenConfirmation = OpenConfirmationAction(review),
                onConfirmSubmission = ConfirmSubmissionAction(review),
                onBack = ReviewBackAction(coordinator),
            )
        }
        DistributionScreen.Takedowns -> {
            val takedowns = remember(component) { mutableStateOf(TakedownsState()) }
            LaunchedEffect(component) { TakedownsLoader(component).start() }
            LaunchedEffect(state.takedowns) { loadDistributionTakedowns(state, takedowns) }
            val current = takedowns.value
            TakedownsScreen(
                state = current,
                onSelect = { id -> takedowns.value = current.select(id) },
                onReasonChanged = { reason -> takedowns.value = current.updateReason(reason) },
                onConsequenceConfirmed = { takedowns.value = current.confirmConsequence() },
                onOpenConfirmation = { takedowns.value = current.openConfirmation() },
                onConfirmTakedown = { component.createTakedown(current.selectedReleaseId.orEmpty(), current.reason) },
            )
        }
        DistributionScreen.RelatedReleases -> {
            var groups by remember { mutableStateOf(emptyList<ParticipationReleaseGroup>()) }
            LaunchedEffect(repository) {
                // The first page, sized as the component's takedown list.
                (repository.listRelatedReleases(page = 1, pageSize = 25) as? DistributionResult.Success)?.let { page ->
                    groups = page.value.items.map { ParticipationReleaseGroup(it.id, it.title, it.role, it.status) }
                }
            }
            RelatedReleasesScreen(groups = groups)
        }
    }
}

private fun TrackEditorState.withUpload(purpose: UploadPurpose, upload: TrackUploadState): TrackEditorState {
    // A finished or failed attempt gives up its id, so the next pick starts a new one.
    val done = upload !is TrackUploadState.Uploading
    return if (purpose == UploadPurpose.Master) {
        copy(masterUpload = upload, masterAttemptId = if (done) null else masterAttemptId)
    } else {
        copy(karaokeUpload = upload, karaokeAttemptId = if (done) null else karaokeAttemptId)
    }
}

private fun TrackEditorState.cancel(purpose: UploadPurpose): TrackEditorState =
    if (purpose == UploadPurpose.Master) cancelMasterUpload() else cancelKaraokeUpload()

private fun DistributionMutationResult.message(): String = when (this) {
    is DistributionMutationResult.Failure -> message
    is DistributionMutationResult.Validation -> fields.values.flatten().firstOrNull() ?: "Check the highlighted fields."
    is DistributionMutationResult.Stale -> "This release changed elsewhere. Refresh and retry."
    else -> "This release could not be saved."
}
