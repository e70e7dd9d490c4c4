/*
 * Adapts an AccountCenterComponent into a no-argument function; each invocation calls its
 * openPassword method.
 */
package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.feature.account.AccountCenterComponent

internal class AccountCenterOpenPasswordRef(
    private val accountCenter: AccountCenterComponent,
) : () -> Unit {
    override fun invoke() {
        accountCenter.openPassword()
    }
}
