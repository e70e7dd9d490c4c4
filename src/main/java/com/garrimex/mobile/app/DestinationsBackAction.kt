package com.garrimex.mobile.app

/**
 * Lets a back callback on the destinations screen reach the coordinator.
 */
class DestinationsBackAction(
    private val coordinator: DistributionRouteCoordinator,
) : () -> Unit {
    override fun invoke() {
        coordinator.destinationsBack()
    }
}
