package com.garrimex.mobile.feature.growth

/**
 * Result of a support state change: the new state, an optional one-off effect and an optional confirmed case.
 */
data class SupportTransition(val state: SupportUiState, val effect: SupportEffect? = null, val confirmedCase: SupportCase? = null)
