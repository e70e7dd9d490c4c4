package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.CompanionJson
import com.garrimex.mobile.feature.companion.TrackDetail
import kotlin.jvm.internal.AdaptedFunctionReference

/**
 * Binds decodeLibraryTrack to one receiver. The Instant parameter is left out of the call, so its
 * default value applies.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
private class LibraryTrackFunction(
  boundReceiver: Any,
) : AdaptedFunctionReference(
    1,
    boundReceiver,
    CompanionJson::class.java,
    "decodeLibraryTrack",
    "decodeLibraryTrack(Ljava/lang/String;Lkotlin/time/Instant;)Lcom/garrimex/mobile/feature/companion/TrackDetail;",
    0,
  ),
  (String) -> TrackDetail {
  override fun invoke(json: String): TrackDetail = (receiver as CompanionJson).decodeLibraryTrack(json)
}
