/*
 * Pairs the current route with the host state, swapping either through a copy and saving both
 * together as a snapshot.
 */
package com.garrimex.mobile.feature.growth

data class GrowthHostLiveState(
    val route: GrowthRoute,
    val hostState: GrowthHostState,
) {
    fun withHostState(state: GrowthHostState): GrowthHostLiveState = copy(hostState = state)

    fun withRoute(route: GrowthRoute): GrowthHostLiveState = copy(route = route)

    fun snapshot(): GrowthHostSnapshot = GrowthHostSnapshot.save(route, hostState)
}
