/*
 * Wraps ReleaseIntakeComponent.loadOptions as a no-argument callback that loads the options.
 */
package com.garrimex.mobile.feature.releaseintake

@Suppress("NAME_SHADOWING")
internal class ScaffoldLoadOptions(private val receiver: ReleaseIntakeComponent) :
    Function0<Unit> {
    override fun invoke() {
        receiver.loadOptions()
    }
}
