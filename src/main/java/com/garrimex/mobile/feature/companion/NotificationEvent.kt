/*
 * Four notification event kinds as enum constants.
 */
package com.garrimex.mobile.feature.companion

enum class NotificationEvent {
    ReleaseLive,
    ReleaseWaiting,
    ReleaseChangesNeeded,
    PaymentWaiting,
}
