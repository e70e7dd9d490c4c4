/*
 * Carries the fields of one Android push token registration.
 */
package com.garrimex.mobile.android

internal data class AndroidPushRegistrationRequest(
    val installationPublicId: String,
    val platform: String,
    val appVersion: String,
    val label: String,
    val token: String,
)
