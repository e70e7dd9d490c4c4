/*
 * Holds one row's title plus optional detail lines and actions, both defaulting empty.
 */
package com.garrimex.mobile.feature.growth

data class GrowthRowRenderContract(
    val title: String,
    val details: List<String> = emptyList(),
    val actions: List<GrowthAction> = emptyList(),
)
