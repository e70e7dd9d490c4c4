/*
 * Challenge values passed to GoogleSignInProvider.signIn; expiresAt is kept as an unparsed string.
 */
package com.garrimex.mobile.feature.auth

data class GoogleChallenge(
    val challengeToken: String,
    val nonce: String,
    val clientId: String,
    val expiresAt: String,
)
