/*
 * A suspending action that signs in with Google through the root repositories and returns the
 * nullable Creator unchanged.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.Creator

private class RootComponentSignInWithGoogleAction(
    private val repositories: RootRepositories,
) : suspend () -> Creator? {
    override suspend fun invoke(): Creator? = repositories.signInWithGoogle()
}
