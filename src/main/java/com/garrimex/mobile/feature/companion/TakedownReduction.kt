package com.garrimex.mobile.feature.companion

/** Novo estado e os efeitos resultantes de uma redução. */
data class TakedownReduction(
    val state: TakedownState,
    val effects: List<TakedownEffect> = emptyList(),
)
