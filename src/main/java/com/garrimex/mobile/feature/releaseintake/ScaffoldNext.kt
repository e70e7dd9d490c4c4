/*
 * Wraps ReleaseIntakeComponent.next as a no-argument callback that moves to next.
 */
package com.garrimex.mobile.feature.releaseintake

@Suppress("NAME_SHADOWING")
internal class ScaffoldNext(private val receiver: ReleaseIntakeComponent) :
    Function0<Unit> {
    override fun invoke() {
        receiver.next()
    }
}
