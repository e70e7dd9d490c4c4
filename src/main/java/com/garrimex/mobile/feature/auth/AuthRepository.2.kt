package com.garrimex.mobile.feature.auth

private const val INVALID_EMAIL = "Enter a valid email address."

/**
 * Needs 1–255 chars, no whitespace, one '@' with text on each side: "a@b" passes, "a@b@c" fails.
 */
private fun isValidEmail(email: String): Boolean =
    email.length in 1..255 &&
        email.none(Char::isWhitespace) &&
        email.count { it == '@' } == 1 &&
        email.substringBefore('@').isNotBlank() &&
        email.substringAfter('@').isNotBlank()
private const val INVALID_PASSWORD = "Password must be 8 to 128 characters."
private const val INVALID_FORM = "Correct the highlighted fields."
