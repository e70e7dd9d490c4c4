package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.CompanionJson
import com.garrimex.mobile.feature.companion.TrackDetail
import kotlin.jvm.internal.AdaptedFunctionReference

/**
 * This uses decodeTrack rather than decodeLibraryTrack. Both produce TrackDetail and leave the
 * Instant parameter at its default.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
private class TrackFunction(
  boundReceiver: Any,
) : AdaptedFunctionReference(
    1,
    boundReceiver,
    CompanionJson::class.java,
    "decodeTrack",
    "decodeTrack(Ljava/lang/String;Lkotlin/time/Instant;)Lcom/garrimex/mobile/feature/companion/TrackDetail;",
    0,
  ),
  (String) -> TrackDetail {
  override fun invoke(json: String): TrackDetail = (receiver as CompanionJson).decodeTrack(json)
}
