/*
 * Calls profile with no arguments and returns its CompanionResult without any mapping.
 */
package com.garrimex.mobile.feature.companion

suspend fun CompanionApi.callProfile(): CompanionResult<Profile> = profile()
