/*
 * Lists foregrounding, logout, remote session revocation and password reset as distinct events.
 */
package com.garrimex.mobile.android

enum class PushLifecycleEvent {
  AppForegrounded,
  Logout,
  RemoteSessionRevoked,
  PasswordReset,
}
