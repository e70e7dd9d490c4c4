/*
 * Wraps RootComponent as a no-argument callback that calls signIn on it.
 */
package com.garrimex.mobile.app

private class SignInAction(
    private val root: RootComponent,
) : () -> Unit {
    override fun invoke() = root.signIn()
}
