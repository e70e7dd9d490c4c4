/*
 * Wraps ReleaseIntakeComponent.requestLeave as a no-argument callback that asks to leave the flow.
 */
package com.garrimex.mobile.feature.releaseintake

@Suppress("NAME_SHADOWING")
internal class TracksStepRequestLeave(private val receiver: ReleaseIntakeComponent) :
    Function0<Unit> {
    override fun invoke() {
        receiver.requestLeave()
    }
}
