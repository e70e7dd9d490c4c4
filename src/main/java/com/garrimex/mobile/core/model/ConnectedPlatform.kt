package com.garrimex.mobile.core.model

/**
 * A platform the creator is connected to, as listed on the dashboard.
 */
data class ConnectedPlatform(
    val id: String,
    val name: String,
)
