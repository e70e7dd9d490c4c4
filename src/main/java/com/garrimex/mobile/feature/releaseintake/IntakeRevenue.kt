/*
 * Serializable revenue setup holding a scope defaulting to Shared, one default split and an
 * initially empty string-keyed split map.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.Serializable

@Serializable
data class IntakeRevenue(
    val scope: IntakeRevenueScope = IntakeRevenueScope.Shared,
    val sharedSplit: IntakeSplit = IntakeSplit(),
    val trackSplits: Map<String, IntakeSplit> = emptyMap(),
)
