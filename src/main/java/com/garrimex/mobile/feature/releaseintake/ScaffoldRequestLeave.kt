/*
 * Wraps ReleaseIntakeComponent.requestLeave as a no-argument callback that asks to leave.
 */
package com.garrimex.mobile.feature.releaseintake

@Suppress("NAME_SHADOWING")
internal class ScaffoldRequestLeave(private val receiver: ReleaseIntakeComponent) :
    Function0<Unit> {
    override fun invoke() {
        receiver.requestLeave()
    }
}
