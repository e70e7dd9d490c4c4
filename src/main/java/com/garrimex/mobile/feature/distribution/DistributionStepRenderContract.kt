/*
 * Holds one step's render state: id, completion flag, and an optional asset reference.
 */
package com.garrimex.mobile.feature.distribution

data class DistributionStepRenderContract(
    val id: String,
    val complete: Boolean,
    val assetId: String? = null,
    val assetUrl: String? = null,
)
