/*
 * Holds a route and a host state together as one immutable value.
 */
package com.garrimex.mobile.feature.growth

data class GrowthHostRestoredState(
    val route: GrowthRoute,
    val hostState: GrowthHostState,
)
