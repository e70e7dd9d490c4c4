/*
 * Suspending operations that load locale-specific StudioContent and set the notification flag,
 * returning a Boolean.
 */
package com.garrimex.mobile.feature.studio

interface StudioOperations {
    suspend fun load(locale: String): StudioContent
    suspend fun setNotification(enabled: Boolean): Boolean
}
