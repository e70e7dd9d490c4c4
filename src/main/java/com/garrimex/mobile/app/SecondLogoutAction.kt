/*
 * A second no-argument callback that, like LogoutAction, calls logout on RootComponent.
 */
package com.garrimex.mobile.app

private class SecondLogoutAction(
    private val root: RootComponent,
) : () -> Unit {
    override fun invoke() = root.logout()
}
