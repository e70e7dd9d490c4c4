/*
 * Signs in with the email and password of a SignIn effect; once the first cast succeeds, Kotlin
 * smart-casts effect, so password needs no second cast.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.Creator

private class RootComponentSignIn(
    private val component: RootComponent,
    private val effect: RootEffect,
) : suspend () -> Creator {
    override suspend fun invoke(): Creator = component.repositories
        .signIn(
            (effect as RootEffect.SignIn).email,
            effect.password,
    )
}
