/*
 * Exposes the component's createTrack as a no-argument callback bound to this instance.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.distribution.DistributionComponent

internal fun DistributionComponent.createTrackReference(): () -> Unit = this::createTrack
