package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.CompanionJson
import com.garrimex.mobile.feature.companion.Profile
import kotlin.jvm.internal.AdaptedFunctionReference

/**
 * Arity 1 matches the single String argument of invoke, and the Instant parameter of decodeProfile
 * keeps its default.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
private class ProfileFunction(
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
