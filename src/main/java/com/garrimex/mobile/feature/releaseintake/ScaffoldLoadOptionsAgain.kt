/*
 * A second no-argument callback that also calls ReleaseIntakeComponent.loadOptions on its
 * receiver.
 */
package com.garrimex.mobile.feature.releaseintake

@Suppress("NAME_SHADOWING")
internal class ScaffoldLoadOptionsAgain(private val receiver: ReleaseIntakeComponent) :
    Function0<Unit> {
    override fun invoke() {
        receiver.loadOptions()
    }
}
