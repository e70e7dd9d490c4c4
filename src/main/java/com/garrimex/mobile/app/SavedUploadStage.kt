/*
 * Records an upload stage by code, with progress starting at zero and optional failure details.
 */
package com.garrimex.mobile.app

private data class SavedUploadStage(
    val code: String,
    val progress: Float = 0f,
    val failureKind: String? = null,
    val message: String? = null,
)
