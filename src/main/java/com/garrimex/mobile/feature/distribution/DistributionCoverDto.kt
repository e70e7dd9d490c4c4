/*
 * Serializable cover sent as JSON, with an optional asset and nested crop.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DistributionCoverDto(
    val state: String,
    @SerialName("asset_id") val assetId: String?,
    @SerialName("asset_url") val assetUrl: String? = null,
    val crop: DistributionCropDto?,
)
