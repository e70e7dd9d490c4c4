package com.garrimex.mobile.feature.growth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.garrimex.mobile.core.platform.PlatformActions
import com.garrimex.mobile.feature.account.AccountCenterComponent

private fun readSnapshot(state: MutableState<GrowthHostSnapshot>): GrowthHostSnapshot =
    state.value

private fun readString(state: MutableState<String>): String =
    state.value

private fun readHostState(state: MutableState<GrowthHostState>): GrowthHostState =
    state.value

// Renders the displayed route; state changes update both the host state and the saved snapshot.
@Composable
private fun hostContent(
    operations: GrowthSupportOperations,
    snapshot: MutableState<GrowthHostSnapshot>,
    route: GrowthRoute,
    onRouteChange: (GrowthRoute) -> Unit,
    actions: PlatformActions,
    component: AccountCenterComponent,
    sessionAccessToken: String,
    onSessionExpired: () -> Unit,
    hostState: MutableState<GrowthHostState>,
    sceneName: MutableState<String>,
    displayedRoute: GrowthRoute,
    contentModifier: Modifier,
) {
    // Reading the value during composition subscribes this composable, so any state write
    // recomposes the content.
    val routeState = readHostState(hostState)
    // Reads hostState each time it is invoked rather than capturing it at composition, so callers
    // get the latest value even between recompositions.
    val routeStateProvider = remember { { readHostState(hostState) } }
    // Keyed on snapshot and route so each save is tagged with the current route; without these
    // keys an earlier route would be saved.
    val onStateChange = remember(snapshot, route) {
        { value: GrowthHostState ->
            writeHostState(hostState, value)
            writeSnapshot(snapshot, GrowthHostSnapshot.save(route, value))
        }
    }
    val scene = readString(sceneName)
    val onSceneChange = remember { { value: String -> writeString(sceneName, value) } }
    GrowthRouteContent(
        displayedRoute,
        operations,
        routeState,
        routeStateProvider,
        onStateChange,
        onRouteChange,
        actions,
        scene,
        onSceneChange,
        component,
        sessionAccessToken,
        onSessionExpired,
        contentModifier,
    )
}
