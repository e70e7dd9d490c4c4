/*
 * Wraps RootComponent as a no-argument callback that calls retryRestore on it.
 */
package com.garrimex.mobile.app

private class RetryRestoreAction(
    private val root: RootComponent,
) : () -> Unit {
    override fun invoke() = root.retryRestore()
}
