/*
 * Adapts an AccountCenterComponent into a one-String function that passes the received key
 * straight to openSession.
 */
package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.feature.account.AccountCenterComponent

internal class AccountCenterOpenSessionAltRef(
    private val accountCenter: AccountCenterComponent,
) : (String) -> Unit {
    override fun invoke(key: String) {
        accountCenter.openSession(key)
    }
}
