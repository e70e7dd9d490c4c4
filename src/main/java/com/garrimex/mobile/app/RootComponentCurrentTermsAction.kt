/*
 * A suspending action that returns the current Terms straight from the root repositories.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.Terms

private class RootComponentCurrentTermsAction(
    private val repositories: RootRepositories,
) : suspend () -> Terms {
    override suspend fun invoke(): Terms = repositories.currentTerms()
}
