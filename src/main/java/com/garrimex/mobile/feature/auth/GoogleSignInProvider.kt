/*
 * By default withSignInAttempt just runs the operation; an implementation may override it to wrap
 * each sign-in attempt.
 */
package com.garrimex.mobile.feature.auth

interface GoogleSignInProvider {
    suspend fun <T> withSignInAttempt(operation: suspend () -> T): T = operation()
    suspend fun clearSelection()
    suspend fun signIn(challenge: GoogleChallenge): GoogleProviderResult
}
