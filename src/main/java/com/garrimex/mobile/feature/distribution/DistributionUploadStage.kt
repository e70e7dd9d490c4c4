/*
 * Closed set of upload states, where only Uploading and Failed carry data; because the interface
 * is sealed, a when over it can be exhaustive.
 */
package com.garrimex.mobile.feature.distribution

sealed interface DistributionUploadStage {
    data object Idle : DistributionUploadStage
    data object Selected : DistributionUploadStage
    data object Preparing : DistributionUploadStage
    data class Uploading(val progress: Float) : DistributionUploadStage
    data object Finalizing : DistributionUploadStage
    data object Complete : DistributionUploadStage
    data class Failed(val kind: DistributionUploadFailureKind, val message: String) : DistributionUploadStage
}
