/*
 * Forwards a promotion failure, with its key, epoch and error, to the root component's retained
 * authorization failure handling.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.network.AppError

internal class RootComponentPromotionFailureHandler(
    private val receiver: RootComponent,
) {
    operator fun invoke(key: String, epoch: Long, error: AppError) {
        receiver.retainedAuthorizationFailed(key, epoch, error)
    }
}
