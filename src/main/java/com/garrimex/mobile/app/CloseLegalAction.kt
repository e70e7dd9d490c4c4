/*
 * Adapts AccountCenterComponent to a no-argument callback that calls closeLegal on it.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.account.AccountCenterComponent

private class CloseLegalAction(
    private val component: AccountCenterComponent,
) : () -> Unit {
    override fun invoke() = component.closeLegal()
}
