/*
 * Reads the notification flag from a response body through StudioJson.notification.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.studio.StudioJson

internal class StudioNotificationFunction(private val json: StudioJson) : (String) -> Boolean {
    override fun invoke(value: String): Boolean = json.notification(value)
}
