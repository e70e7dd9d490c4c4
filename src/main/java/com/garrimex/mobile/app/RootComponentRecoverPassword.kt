/*
 * Requests password recovery for the email in a Recovery effect; the effect is cast only when the
 * action is invoked.
 */
package com.garrimex.mobile.app

private class RootComponentRecoverPassword(
    private val component: RootComponent,
    private val effect: RootEffect,
) : suspend () -> Unit {
    override suspend fun invoke() {
        component.repositories.recoverPassword((effect as RootEffect.Recovery).email)
    }
}
