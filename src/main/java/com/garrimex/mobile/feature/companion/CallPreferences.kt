/*
 * Calls preferences with no arguments and returns its CompanionResult without any mapping.
 */
package com.garrimex.mobile.feature.companion

suspend fun CompanionApi.callPreferences(): CompanionResult<NotificationPreferences> = preferences()
