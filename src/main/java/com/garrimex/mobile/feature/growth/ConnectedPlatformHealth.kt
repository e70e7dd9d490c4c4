/*
 * Holds one platform's id, name, health, optional check time and repair kind, with data-class
 * equality.
 */
package com.garrimex.mobile.feature.growth

data class ConnectedPlatformHealth(
    val platformId: String,
    val name: String,
    val health: PlatformHealth,
    val checkedAt: String?,
    val repairKind: String,
)
