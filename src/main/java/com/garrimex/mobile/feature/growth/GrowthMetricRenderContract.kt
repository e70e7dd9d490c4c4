package com.garrimex.mobile.feature.growth

/**
 * One summary metric: the value as shown and the label under it.
 */
data class GrowthMetricRenderContract(val value: String, val label: String)
