/*
 * Two-Boolean callback that passes both flags, in order, to RootComponent.changeGoogleSettings.
 */
package com.garrimex.mobile.app

private class GoogleSettingsChanger(
    private val root: RootComponent,
) : (Boolean, Boolean) -> Unit {
    override fun invoke(first: Boolean, second: Boolean) = root.changeGoogleSettings(first, second)
}
