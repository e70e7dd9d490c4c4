package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.NotificationPreferences
import com.garrimex.mobile.feature.companion.CompanionJson
import kotlin.jvm.internal.AdaptedFunctionReference

/**
 * Update responses decode with decodePreferences, as in PreferencesFunction, so both yield
 * NotificationPreferences with the Instant defaulted.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
private class UpdatePreferencesFunction(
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
  override fun invoke(json: String): NotificationPreferences = (receiver as CompanionJson).decodePreferences(json)
}
