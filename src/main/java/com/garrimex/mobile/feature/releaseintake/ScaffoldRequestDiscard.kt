/*
 * Wraps ReleaseIntakeComponent.requestDiscard as a no-argument callback that asks to discard the
 * draft.
 */
package com.garrimex.mobile.feature.releaseintake

@Suppress("NAME_SHADOWING")
internal class ScaffoldRequestDiscard(private val receiver: ReleaseIntakeComponent) :
    Function0<Unit> {
    override fun invoke() {
        receiver.requestDiscard()
    }
}
