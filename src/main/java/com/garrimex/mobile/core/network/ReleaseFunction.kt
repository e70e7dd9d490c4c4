package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.CompanionJson
import com.garrimex.mobile.feature.companion.ReleaseDetail
import kotlin.jvm.internal.AdaptedFunctionReference

/**
 * decodeRelease also takes an Instant, but callers pass only the JSON, so the default is used.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
private class ReleaseFunction(
  boundReceiver: Any,
) : AdaptedFunctionReference(
    1,
    boundReceiver,
    CompanionJson::class.java,
    "decodeRelease",
    "decodeRelease(Ljava/lang/String;Lkotlin/time/Instant;)Lcom/garrimex/mobile/feature/companion/ReleaseDetail;",
    0,
  ),
  (String) -> ReleaseDetail {
  override fun invoke(json: String): ReleaseDetail = (receiver as CompanionJson).decodeRelease(json)
}
