/*
 * Pairs a sign-in problem with an optional request id and per-field error messages, which default
 * to an empty map.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.auth.SignInField
import com.garrimex.mobile.feature.auth.SignInProblem

internal data class SignInErrorMapping(
    val problem: SignInProblem,
    val requestId: String?,
    val fieldErrors: Map<SignInField, List<String>> = emptyMap(),
)
