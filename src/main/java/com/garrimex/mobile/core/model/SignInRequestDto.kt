package com.garrimex.mobile.core.model

import kotlinx.serialization.Serializable

/**
 * Body of POST /session: the e-mail and password as entered.
 */
@Serializable
internal data class SignInRequestDto(
    val email: String,
    val password: String,
)
