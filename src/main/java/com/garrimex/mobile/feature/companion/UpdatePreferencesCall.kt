/*
 * Holds a preferences update request in a suspend lambda that returns the resulting notification
 * preferences.
 */
package com.garrimex.mobile.feature.companion

internal fun updatePreferencesCall(
    request: PreferencesUpdateRequest,
): suspend CompanionApi.() -> CompanionResult<NotificationPreferences> = { updatePreferences(request) }
