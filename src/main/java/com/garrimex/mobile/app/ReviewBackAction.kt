/*
 * No-argument function value that forwards a back step from review to the coordinator.
 */
package com.garrimex.mobile.app

internal class ReviewBackAction(
    private val coordinator: DistributionRouteCoordinator,
) : () -> Unit {
    override fun invoke() {
        coordinator.reviewBack()
    }
}
