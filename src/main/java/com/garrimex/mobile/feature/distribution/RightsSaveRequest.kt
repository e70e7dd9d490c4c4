/*
 * Save payload: the draft revision paired with per-layer collaborator rows.
 */
package com.garrimex.mobile.feature.distribution

data class RightsSaveRequest(
    val revision: Int,
    val layers: List<RightsLayerInput>,
)
