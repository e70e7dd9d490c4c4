/*
 * Adapts CompanionJson into a (String) -> NotificationPage function, so a notification response
 * body can be handed over as a plain body decoder.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.NotificationPage
import com.garrimex.mobile.feature.companion.CompanionJson

private class NotificationPageDecoder(
    private val companionJson: CompanionJson,
) : (String) -> NotificationPage {
    override fun invoke(body: String): NotificationPage =
        companionJson.decodeNotifications(body)
}
