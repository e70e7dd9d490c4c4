/*
 * Forwards a chosen IntakeStep to ReleaseIntakeComponent.selectStep as a one-argument callback,
 * returning nothing.
 */
package com.garrimex.mobile.feature.releaseintake

@Suppress("NAME_SHADOWING")
internal class ScaffoldSelectStep(private val receiver: ReleaseIntakeComponent) :
    Function1<IntakeStep, Unit> {
    override fun invoke(step: IntakeStep) {
        return receiver.selectStep(step)
    }
}
