/*
 * Function object that forwards a top-level destination to RootComponent.openTopLevel, for use as
 * a plain callback.
 */
package com.garrimex.mobile.app

internal class OpenTopLevel(
    private val root: RootComponent,
) : (StudioTopLevelDestination) -> Unit {
    override fun invoke(destination: StudioTopLevelDestination) {
        root.openTopLevel(destination)
    }
}
