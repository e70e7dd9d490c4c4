package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.NotificationPage
import com.garrimex.mobile.feature.companion.Phase1Json

/**
 * Decodes a raw response body into a NotificationPage via decodeNotifications.
 */
private class NotificationPageDecoder(
    private val phase1Json: Phase1Json,
) : (String) -> NotificationPage {
    override fun invoke(body: String): NotificationPage =
        phase1Json.decodeNotifications(body)
}
