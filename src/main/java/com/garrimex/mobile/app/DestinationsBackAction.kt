/*
 * No-argument function value that forwards a back action to the route coordinator.
 */
package com.garrimex.mobile.app

internal class DestinationsBackAction(
    private val coordinator: DistributionRouteCoordinator,
) : () -> Unit {
    override fun invoke() {
        coordinator.destinationsBack()
    }
}
