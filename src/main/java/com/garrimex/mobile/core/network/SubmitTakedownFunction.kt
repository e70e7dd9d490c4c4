package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.TakedownHistoryItem
import com.garrimex.mobile.feature.companion.TakedownJson
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Decodes a submission response with TakedownJson.item into one TakedownHistoryItem, the element
 * type of history pages.
 */
// A compiled function reference: the raw KFunction of the base class and Function1 disagree on R.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
private class SubmitTakedownFunction(
  boundReceiver: Any,
) : FunctionReferenceImpl(
    1,
    boundReceiver,
    TakedownJson::class.java,
    "item",
    "item(Ljava/lang/String;)Lcom/garrimex/mobile/feature/companion/TakedownHistoryItem;",
    0,
  ),
  (String) -> TakedownHistoryItem {
  override fun invoke(json: String): TakedownHistoryItem = (receiver as TakedownJson).item(json)
}
