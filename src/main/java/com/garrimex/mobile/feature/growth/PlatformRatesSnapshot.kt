/*
 * Copies the query, selected platform and scroll anchor out of UI state and rebuilds a state from
 * them. Any other state fields take their constructor defaults.
 */
package com.garrimex.mobile.feature.growth

data class PlatformRatesSnapshot(val query: PlatformRateQuery, val selectedPlatform: String?, val scrollAnchor: Int) { companion object { fun save(state: PlatformRatesUiState) = PlatformRatesSnapshot(state.query, state.selectedPlatform, state.scrollAnchor); fun restore(snapshot: PlatformRatesSnapshot) = PlatformRatesUiState(snapshot.query, selectedPlatform = snapshot.selectedPlatform, scrollAnchor = snapshot.scrollAnchor) } }
