/*
 * Wraps ReleaseIntakeComponent.save as a no-argument callback that saves the current state.
 */
package com.garrimex.mobile.feature.releaseintake

@Suppress("NAME_SHADOWING")
internal class ScaffoldSave(private val receiver: ReleaseIntakeComponent) :
    Function0<Unit> {
    override fun invoke() {
        receiver.save()
    }
}
