/*
 * Captures a contact update request in a suspend lambda that later returns the updated Profile.
 */
package com.garrimex.mobile.feature.companion

internal fun updateContactCall(request: ContactUpdateRequest): suspend CompanionApi.() -> CompanionResult<Profile> =
    { updateContact(request) }
