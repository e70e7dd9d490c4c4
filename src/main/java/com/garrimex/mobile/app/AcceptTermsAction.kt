/*
 * Wraps RootComponent as a no-argument callback that accepts the terms.
 */
package com.garrimex.mobile.app

private class AcceptTermsAction(
    private val root: RootComponent,
) : () -> Unit {
    override fun invoke() = root.acceptTerms()
}
