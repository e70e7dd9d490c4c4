/*
 * Display values for one screen, holding its row contracts; actions and steps default to empty
 * lists when not given.
 */
package com.garrimex.mobile.feature.distribution

data class DistributionScreenRenderContract(
    val title: String,
    val details: List<String>,
    val rows: List<DistributionRowRenderContract>,
    val actions: List<String> = emptyList(),
    val steps: List<DistributionStepRenderContract> = emptyList(),
)
