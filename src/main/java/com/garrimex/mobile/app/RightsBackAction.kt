/*
 * No-argument function value that forwards a back step from rights to the coordinator.
 */
package com.garrimex.mobile.app

internal class RightsBackAction(
    private val coordinator: DistributionRouteCoordinator,
) : () -> Unit {
    override fun invoke() {
        coordinator.rightsBack()
    }
}
