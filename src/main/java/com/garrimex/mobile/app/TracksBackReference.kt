/*
 * Exposes the coordinator's tracksBack as a no-argument callback bound to that coordinator.
 */
package com.garrimex.mobile.app

internal fun tracksBackReference(coordinator: DistributionRouteCoordinator): () -> Unit =
    coordinator::tracksBack
