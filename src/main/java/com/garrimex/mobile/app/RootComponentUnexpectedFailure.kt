/*
 * A suspending handler that ignores both string arguments and always throws an ApiFailure wrapping
 * a new AppError.Unexpected.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError

private class RootComponentUnexpectedFailure : suspend (String, String) -> Unit {
    override suspend fun invoke(p1: String, p2: String) {
        throw ApiFailure(AppError.Unexpected())
    }
}
