/*
 * Holds notification settings: category toggles, a digest choice, delivery channels, quiet hours
 * as start and end strings, and per-topic flags.
 */
package com.garrimex.mobile.feature.companion

data class NotificationPreferences(
    val releaseUpdates: Boolean,
    val moneyUpdates: Boolean,
    val securityAlerts: Boolean,
    val digest: Digest,
    val inApp: Boolean,
    val push: Boolean,
    val email: Boolean,
    val quietHoursEnabled: Boolean,
    val quietHoursStart: String,
    val quietHoursEnd: String,
    val topics: Map<String, Boolean> = emptyMap(),
)
