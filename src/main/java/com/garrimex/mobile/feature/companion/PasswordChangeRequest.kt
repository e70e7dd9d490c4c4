/*
 * Holds the current password, the new password and its confirmation as a serializable request
 * body, with two keys renamed to snake_case.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The toString override returns fixed text, so printing the object shows no password.
 */
@Serializable
data class PasswordChangeRequest(
    @SerialName("current_password") val currentPassword: String,
    val password: String,
    @SerialName("password_confirmation") val confirmation: String,
) { override fun toString(): String = "PasswordChangeRequest(redacted)" }
