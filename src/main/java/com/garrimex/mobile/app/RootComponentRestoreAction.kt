/*
 * A suspending action that restores a Creator through the root repositories and passes a null
 * result straight through.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.Creator

private class RootComponentRestoreAction(
    private val repositories: RootRepositories,
) : suspend () -> Creator? {
    override suspend fun invoke(): Creator? = repositories.restore()
}
