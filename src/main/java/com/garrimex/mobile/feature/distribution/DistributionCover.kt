/*
 * Describes a cover. By default its state is "missing" and its asset id, crop and asset URL are
 * null.
 */
package com.garrimex.mobile.feature.distribution

data class DistributionCover(
    val state: String = "missing",
    val assetId: String? = null,
    val crop: DistributionCrop? = null,
    val assetUrl: String? = null,
)
