package com.garrimex.mobile.feature.companion

/**
 * Pairs the next CompanionState with the effects to run; effects default to an empty list.
 */
data class CompanionReduction(
    val state: CompanionState,
    val effects: List<CompanionEffect> = emptyList(),
)
