/*
 * Holds a titled growth section together with its ordered row contracts.
 */
package com.garrimex.mobile.feature.growth

data class GrowthSectionRenderContract(
    val title: String,
    val rows: List<GrowthRowRenderContract>,
)
