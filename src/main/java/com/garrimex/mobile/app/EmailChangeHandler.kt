/*
 * Forwards each email string it receives to RootComponent.onEmailChanged, unchanged.
 */
package com.garrimex.mobile.app

private class EmailChangeHandler(
    private val root: RootComponent,
) : (String) -> Unit {
    override fun invoke(email: String) = root.onEmailChanged(email)
}
