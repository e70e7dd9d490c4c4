/*
 * Pairs the next MachineState with the RootEffects to run; none by default.
 */
package com.garrimex.mobile.app

internal data class Reduction(
    val state: MachineState,
    val effects: List<RootEffect> = emptyList(),
)
