/*
 * Immutable editing state for one track, where each method returns an updated copy, so callers
 * must keep the returned value. Master and karaoke uploads follow the same steps. A pick claims an
 * attempt id, preparing advances only while that id still matches, and starting an upload resets
 * progress to zero and clears the notice. Cancelling frees the attempt id. Save and
 * delete-confirmation flags change apart from uploads.
 */
package com.garrimex.mobile.feature.distribution

/** Local editing state for a single track. */
data class TrackEditorState(
    val trackId: String,
    val title: String,
    val masterState: String = "missing",
    val karaokeState: String = "missing",
    val masterUpload: TrackUploadState = TrackUploadState.Idle,
    val karaokeUpload: TrackUploadState = TrackUploadState.Idle,
    val masterAttemptId: String? = null,
    val karaokeAttemptId: String? = null,
    val uploadNotice: String? = null,
    val saveState: TrackSaveState = TrackSaveState.Idle,
    val confirmDelete: Boolean = false,
) {
    /**
     * A pick is ignored while any attempt id is held, so a second pick cannot replace the first
     * until a cancel clears it.
     */
    fun beginMasterPick(attemptId: String): TrackEditorState =
        if (masterAttemptId != null) this
        else copy(masterUpload = TrackUploadState.Picking, masterAttemptId = attemptId, uploadNotice = null)

    /**
     * A callback from an older attempt is dropped: with id "a" held, masterPreparing("b") returns
     * this unchanged.
     */
    fun masterPreparing(attemptId: String): TrackEditorState =
        if (masterAttemptId == attemptId) copy(masterUpload = TrackUploadState.Preparing) else this

    /**
     * Unlike a pick, this sets the attempt id unconditionally, replacing whatever id was held.
     */
    fun beginMasterUpload(attemptId: String): TrackEditorState =
        copy(masterUpload = TrackUploadState.Uploading(0f), masterAttemptId = attemptId, uploadNotice = null)

    fun beginKaraokePick(attemptId: String): TrackEditorState =
        if (karaokeAttemptId != null) this
        else copy(karaokeUpload = TrackUploadState.Picking, karaokeAttemptId = attemptId, uploadNotice = null)

    fun karaokePreparing(attemptId: String): TrackEditorState =
        if (karaokeAttemptId == attemptId) copy(karaokeUpload = TrackUploadState.Preparing) else this

    fun beginKaraokeUpload(attemptId: String): TrackEditorState =
        copy(karaokeUpload = TrackUploadState.Uploading(0f), karaokeAttemptId = attemptId, uploadNotice = null)

    fun cancelMasterUpload(): TrackEditorState =
        copy(masterUpload = TrackUploadState.Cancelled, masterAttemptId = null)

    /**
     * Retry restarts progress at zero but leaves the attempt id as it is, which is null after a
     * cancel.
     */
    fun retryMasterUpload(): TrackEditorState =
        copy(masterUpload = TrackUploadState.Uploading(0f))

    fun cancelKaraokeUpload(): TrackEditorState =
        copy(karaokeUpload = TrackUploadState.Cancelled, karaokeAttemptId = null)

    fun retryKaraokeUpload(): TrackEditorState =
        copy(karaokeUpload = TrackUploadState.Uploading(0f))
    fun beginSave(): TrackEditorState = copy(saveState = TrackSaveState.Saving)
    fun saveSucceeded(): TrackEditorState = copy(saveState = TrackSaveState.Saved)
    fun saveFailed(message: String): TrackEditorState =
        copy(saveState = TrackSaveState.Failed(message))
    fun requestDelete(): TrackEditorState = copy(confirmDelete = true)
    fun dismissDelete(): TrackEditorState = copy(confirmDelete = false)
}
