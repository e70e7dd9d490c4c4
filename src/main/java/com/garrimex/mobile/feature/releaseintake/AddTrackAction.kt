/*
 * Wraps ReleaseIntakeComponent.addTrack as a no-argument callback that adds one track.
 */
package com.garrimex.mobile.feature.releaseintake

@Suppress("NAME_SHADOWING")
internal class AddTrackAction(private val receiver: ReleaseIntakeComponent) :
    Function0<Unit> {
    override fun invoke() {
        receiver.addTrack()
    }
}
