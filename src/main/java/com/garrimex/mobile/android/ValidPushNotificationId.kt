package com.garrimex.mobile.android

private val PUSH_NOTIFICATION_ID = Regex("^ntf_[A-Za-z0-9]{8,64}$")

/**
 * A push notification names its inbox entry by public id: "ntf_" and 8 to 64 letters or digits.
 * Anything else in the intent extra is not a notification of this app.
 */
internal fun validPushNotificationId(value: String): Boolean = PUSH_NOTIFICATION_ID.matches(value)
