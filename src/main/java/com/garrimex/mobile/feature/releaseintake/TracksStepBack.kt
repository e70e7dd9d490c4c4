/*
 * Wraps ReleaseIntakeComponent.back as a no-argument callback that goes back.
 */
package com.garrimex.mobile.feature.releaseintake

@Suppress("NAME_SHADOWING")
internal class TracksStepBack(private val receiver: ReleaseIntakeComponent) :
    Function0<Unit> {
    override fun invoke() {
        receiver.back()
    }
}
