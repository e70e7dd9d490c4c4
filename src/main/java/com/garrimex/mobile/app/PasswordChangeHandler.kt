/*
 * Forwards each password string it receives to RootComponent.onPasswordChanged, unchanged.
 */
package com.garrimex.mobile.app

private class PasswordChangeHandler(
    private val root: RootComponent,
) : (String) -> Unit {
    override fun invoke(password: String) = root.onPasswordChanged(password)
}
