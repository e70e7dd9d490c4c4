/*
 * Bundles SessionCredentials with a Creator; data class equality compares both values.
 */
package com.garrimex.mobile.core.model

data class AuthenticatedSession(
    val credentials: SessionCredentials,
    val creator: Creator
)
