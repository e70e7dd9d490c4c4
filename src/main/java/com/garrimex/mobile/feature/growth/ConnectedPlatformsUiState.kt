package com.garrimex.mobile.feature.growth

/** UI state for ConnectedPlatforms. */
data class ConnectedPlatformsUiState(
    val items: List<ConnectedPlatformHealth> = emptyList(),
    val selectedPlatformId: String? = null,
    val scrollAnchor: Int = 0,
)
