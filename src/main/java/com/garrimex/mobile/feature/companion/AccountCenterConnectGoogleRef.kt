/*
 * Adapts an AccountCenterComponent into a no-argument function; each invocation calls its
 * connectGoogle method.
 */
package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.feature.account.AccountCenterComponent

internal class AccountCenterConnectGoogleRef(
    private val accountCenter: AccountCenterComponent,
) : () -> Unit {
    override fun invoke() {
        accountCenter.connectGoogle()
    }
}
