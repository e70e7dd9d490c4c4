/*
 * Accepts the terms version carried by a RootEffect.AcceptTerms effect through the component's
 * repositories; any other effect type fails the cast.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.Terms

private class RootComponentAcceptTerms(
    private val component: RootComponent,
    private val effect: RootEffect,
) : suspend () -> Terms {
    override suspend fun invoke(): Terms = component.repositories
        .acceptTerms((effect as RootEffect.AcceptTerms).version)
}
