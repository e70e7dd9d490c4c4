/*
 * Function value that takes a track id string and passes it unchanged to the component's
 * selectTrack.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.distribution.DistributionComponent

internal class TrackSelectAction(
    private val component: DistributionComponent,
) : (String) -> Unit {
    override fun invoke(trackId: String) {
        component.selectTrack(trackId)
    }
}
