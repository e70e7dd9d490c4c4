package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.TakedownCandidate
import com.garrimex.mobile.feature.companion.TakedownJson
import com.garrimex.mobile.feature.companion.TakedownPage
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The signature names a raw TakedownPage. The TakedownCandidate type argument appears only in the
 * Kotlin function type implemented here.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
private class TakedownCandidatesFunction(
  boundReceiver: Any,
) : FunctionReferenceImpl(
    1,
    boundReceiver,
    TakedownJson::class.java,
    "candidates",
    "candidates(Ljava/lang/String;)Lcom/garrimex/mobile/feature/companion/TakedownPage;",
    0,
  ),
  (String) -> TakedownPage<TakedownCandidate> {
  override fun invoke(json: String): TakedownPage<TakedownCandidate> = (receiver as TakedownJson).candidates(json)
}
