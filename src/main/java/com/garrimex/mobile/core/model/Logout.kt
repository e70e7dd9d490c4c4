/*
 * Public, non-serializable logout result holding only the revocation flag.
 */
package com.garrimex.mobile.core.model

data class Logout(
    val revoked: Boolean,
)
