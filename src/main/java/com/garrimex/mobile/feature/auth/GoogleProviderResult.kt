/*
 * The outcome of a Google sign-in attempt: an ID token, a cancellation, or an unavailable
 * provider.
 */
package com.garrimex.mobile.feature.auth

sealed interface GoogleProviderResult {
    data class Token(val idToken: String) : GoogleProviderResult
    data object Cancelled : GoogleProviderResult
    data object Unavailable : GoogleProviderResult
}
