/*
 * Returns the coordinator's openTrack as a callback that forwards its String argument.
 */
package com.garrimex.mobile.app

internal fun openTrackReference(coordinator: DistributionRouteCoordinator): (String) -> Unit =
    coordinator::openTrack
