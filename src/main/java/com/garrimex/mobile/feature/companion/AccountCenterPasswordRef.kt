/*
 * Adapts an AccountCenterComponent into a one-String function that hands each received password to
 * its password method.
 */
package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.feature.account.AccountCenterComponent

internal class AccountCenterPasswordRef(
    private val accountCenter: AccountCenterComponent,
) : (String) -> Unit {
    override fun invoke(password: String) {
        accountCenter.password(password)
    }
}
