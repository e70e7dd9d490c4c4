package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.Phase1Json
import com.garrimex.mobile.feature.companion.ReleaseDetail
import kotlin.jvm.internal.AdaptedFunctionReference

/**
 * decodeRelease also takes an Instant, but callers pass only the JSON, so the default is used.
 */
private class ReleaseFunction(
  boundReceiver: Any,
) : AdaptedFunctionReference(
    1,
    boundReceiver,
    Phase1Json::class.java,
    "decodeRelease",
    "decodeRelease(Ljava/lang/String;Lkotlin/time/Instant;)Lcom/garrimex/mobile/feature/companion/ReleaseDetail;",
    0,
  ),
  (String) -> ReleaseDetail {
  override fun invoke(json: String): ReleaseDetail = (receiver as Phase1Json).decodeRelease(json)
}
