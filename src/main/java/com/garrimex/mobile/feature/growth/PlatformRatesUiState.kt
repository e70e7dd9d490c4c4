/*
 * Screen state built from a required rate query, with rates defaulting to empty, no selection and
 * scroll anchor 0.
 */
package com.garrimex.mobile.feature.growth

data class PlatformRatesUiState(
    val query: PlatformRateQuery,
    val rates: List<PlatformRate> = emptyList(),
    val selectedPlatform: String? = null,
    val scrollAnchor: Int = 0,
)
