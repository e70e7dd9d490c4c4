package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.TakedownHistoryItem
import com.garrimex.mobile.feature.companion.TakedownJson
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Decodes a submission response with TakedownJson.item into one TakedownHistoryItem, the element
 * type of history pages.
 */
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
