/*
 * Models each stage a track upload can be in as one sealed type, where only the uploading stage
 * carries a progress value.
 */
package com.garrimex.mobile.feature.distribution

sealed interface TrackUploadState {
    data object Idle : TrackUploadState
    data object Picking : TrackUploadState
    data object Preparing : TrackUploadState
    data class Uploading(val progress: Float) : TrackUploadState
    data object Complete : TrackUploadState
    data object Cancelled : TrackUploadState
    data object Failed : TrackUploadState
}
