/*
 * Root event naming an owner, an epoch and the AppError that occurred.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.network.AppError

internal data class RetainedAuthorizationFailed(
    val owner: String,
    val epoch: Long,
    val error: AppError,
) : RootEvent
