package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.NotificationPreferences
import com.garrimex.mobile.feature.companion.CompanionJson
import kotlin.jvm.internal.AdaptedFunctionReference

// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
private class PreferencesFunction(
  boundReceiver: Any,
) : AdaptedFunctionReference(
    1,
    boundReceiver,
    CompanionJson::class.java,
    "decodePreferences",
    "decodePreferences(Ljava/lang/String;Lkotlin/time/Instant;)Lcom/garrimex/mobile/feature/companion/NotificationPreferences;",
    0,
  ),
  (String) -> NotificationPreferences {
  /**
   * The receiver is typed Any, so a receiver that is not a CompanionJson fails here, with
   * ClassCastException, on the first call.
   */
  override fun invoke(json: String): NotificationPreferences = (receiver as CompanionJson).decodePreferences(json)
}
