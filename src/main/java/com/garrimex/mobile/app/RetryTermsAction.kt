/*
 * Wraps RootComponent as a no-argument callback that calls retryTerms on it.
 */
package com.garrimex.mobile.app

private class RetryTermsAction(
    private val root: RootComponent,
) : () -> Unit {
    override fun invoke() = root.retryTerms()
}
