/*
 * Calls loadSecurity only while the state is on the Security route; a null accountCenter makes it
 * a no-op.
 */
package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.feature.account.AccountCenterComponent

internal fun loadSecurityIfNeeded(
    state: CompanionState,
    accountCenter: AccountCenterComponent?,
) {
    if (state.route == CompanionRoute.Security) accountCenter?.loadSecurity()
}
