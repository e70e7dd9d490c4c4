/*
 * Names which sign-in form input, email or password, something refers to.
 */
package com.garrimex.mobile.feature.auth

internal enum class SignInField { Email, Password }
