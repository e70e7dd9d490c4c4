/*
 * Four page values, whose ordinals follow this declaration order.
 */
package com.garrimex.mobile.feature.auth

internal enum class AuthPage { Welcome, SignIn, Recovery, RecoverySent }
