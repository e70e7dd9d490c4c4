/*
 * A callback that passes its string, long and AppError arguments unchanged to the component's
 * retainedAuthorizationFailed.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.network.AppError

private class RootComponentAccountCenterFailureHandler(
    private val component: RootComponent,
) : (String, Long, AppError) -> Unit {
    override fun invoke(p1: String, p2: Long, p3: AppError) {
        component.retainedAuthorizationFailed(p1, p2, p3)
    }
}
