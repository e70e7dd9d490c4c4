/*
 * Failure categories a sign-in can report, from Google account issues to network errors, rate
 * limiting and expired sessions.
 */
package com.garrimex.mobile.feature.auth

internal enum class SignInProblem {
    AccountInactive,
    GoogleUserNotFound,
    UnsupportedGoogleAccount,
    GoogleLinkConflict,
    GoogleSignInDisabled,
    GoogleUnavailable,
    InvalidCredentials,
    Validation,
    Network,
    RateLimited,
    SessionExpired,
    Unexpected,
}
