/*
 * Holds password-form input with per-key errors, a submitting flag and a message; cleared() blanks
 * all three inputs and submitting but keeps the given errors and message.
 */
package com.garrimex.mobile.feature.companion

/**
 * The toString override returns fixed text, so printing the form shows no input.
 */
data class PasswordForm(
    val currentPassword: String = "",
    val password: String = "",
    val confirmation: String = "",
    val errors: Map<String, String> = emptyMap(),
    val submitting: Boolean = false,
    val message: String? = null,
) { override fun toString(): String = "PasswordForm(redacted)"; fun cleared(errors: Map<String, String> = emptyMap(), message: String? = null) = PasswordForm(errors = errors, submitting = false, message = message) }
