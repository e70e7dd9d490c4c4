package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.NotificationPage
import com.garrimex.mobile.feature.companion.CompanionJson
import kotlin.jvm.internal.AdaptedFunctionReference

/**
 * The signature string must match the JVM declaration of decodeNotifications, including the
 * Instant parameter that invoke leaves at its default.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
private class NotificationsFunction(
  boundReceiver: Any,
) : AdaptedFunctionReference(
    1,
    boundReceiver,
    CompanionJson::class.java,
    "decodeNotifications",
    "decodeNotifications(Ljava/lang/String;Lkotlin/time/Instant;)Lcom/garrimex/mobile/feature/companion/NotificationPage;",
    0,
  ),
  (String) -> NotificationPage {
  override fun invoke(json: String): NotificationPage = (receiver as CompanionJson).decodeNotifications(json)
}
