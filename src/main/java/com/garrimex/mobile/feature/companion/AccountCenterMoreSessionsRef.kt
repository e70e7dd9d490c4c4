/*
 * Adapts an AccountCenterComponent into a no-argument function; each invocation calls its
 * moreSessions method.
 */
package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.feature.account.AccountCenterComponent

internal class AccountCenterMoreSessionsRef(
    private val accountCenter: AccountCenterComponent,
) : () -> Unit {
    override fun invoke() {
        accountCenter.moreSessions()
    }
}
