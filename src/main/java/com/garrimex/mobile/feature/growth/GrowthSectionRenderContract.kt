package com.garrimex.mobile.feature.growth

/**
 * A section heading with the rows listed under it.
 */
data class GrowthSectionRenderContract(
    val heading: String,
    val rows: List<GrowthRowRenderContract>,
)
