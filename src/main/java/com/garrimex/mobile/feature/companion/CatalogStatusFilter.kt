/*
 * Pairs a display label with a ReleaseStatus; the status may be null.
 */
package com.garrimex.mobile.feature.companion

data class CatalogStatusFilter(
    val label: String,
    val status: ReleaseStatus?,
)
