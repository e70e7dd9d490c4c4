package com.garrimex.mobile.app

import com.garrimex.mobile.feature.distribution.DistributionDraft

// submittedAccepted returns a Boolean; the reference drops it.
internal fun submittedAcceptedReference(
    coordinator: DistributionRouteCoordinator,
): (DistributionDraft) -> Unit = coordinator::submittedAccepted
