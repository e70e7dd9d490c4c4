/*
 * Holds the next crop state, plus the export request and operation id that start() needs.
 */
package com.garrimex.mobile.feature.distribution

data class CoverCropTransition(
    val state: CoverCropState,
    val exportRequest: CoverCropExportRequest? = null,
    val requestPicker: Boolean = false,
    val operationId: Long? = null,
)
