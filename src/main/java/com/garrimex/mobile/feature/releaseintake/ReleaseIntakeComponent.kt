package com.garrimex.mobile.feature.releaseintake

import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError

/**
 * Failures other than ApiFailure, including unexpected exceptions, are reported as a network
 * error.
 */
internal fun Exception.asIntakeError(): AppError = (this as? ApiFailure)?.error ?: AppError.Network()
