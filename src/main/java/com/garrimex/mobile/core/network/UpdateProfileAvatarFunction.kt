package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.CompanionJson
import com.garrimex.mobile.feature.companion.Profile
import kotlin.jvm.internal.AdaptedFunctionReference

/**
 * Avatar updates return a whole Profile, decoded by decodeProfile with its Instant parameter left
 * at the default.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
private class UpdateProfileAvatarFunction(
  boundReceiver: Any,
) : AdaptedFunctionReference(
    1,
    boundReceiver,
    CompanionJson::class.java,
    "decodeProfile",
    "decodeProfile(Ljava/lang/String;Lkotlin/time/Instant;)Lcom/garrimex/mobile/feature/companion/Profile;",
    0,
  ),
  (String) -> Profile {
  override fun invoke(json: String): Profile = (receiver as CompanionJson).decodeProfile(json)
}
