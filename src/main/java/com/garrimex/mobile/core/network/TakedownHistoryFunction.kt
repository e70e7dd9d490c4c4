package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.TakedownHistoryItem
import com.garrimex.mobile.feature.companion.TakedownJson
import com.garrimex.mobile.feature.companion.TakedownPage
import kotlin.jvm.internal.FunctionReferenceImpl

// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
private class TakedownHistoryFunction(
  boundReceiver: Any,
) : FunctionReferenceImpl(
    1,
    boundReceiver,
    TakedownJson::class.java,
    "history",
    "history(Ljava/lang/String;)Lcom/garrimex/mobile/feature/companion/TakedownPage;",
    0,
  ),
  (String) -> TakedownPage<TakedownHistoryItem> {
  /**
   * The cast throws ClassCastException if the bound receiver is not a TakedownJson, because the
   * constructor accepts Any.
   */
  override fun invoke(json: String): TakedownPage<TakedownHistoryItem> = (receiver as TakedownJson).history(json)
}
