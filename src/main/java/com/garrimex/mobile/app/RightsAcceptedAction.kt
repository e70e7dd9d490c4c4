/*
 * Function value that takes a DistributionDraft and passes it unchanged to the coordinator's
 * rightsAccepted handler.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.distribution.DistributionDraft

internal class RightsAcceptedAction(
    private val coordinator: DistributionRouteCoordinator,
) : (DistributionDraft) -> Unit {
    override fun invoke(draft: DistributionDraft) {
        coordinator.rightsAccepted(draft)
    }
}
