/*
 * Turns a response body into a single TakedownHistoryItem by delegating to TakedownJson.item,
 * exposed as a (String) -> TakedownHistoryItem function.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.TakedownHistoryItem
import com.garrimex.mobile.feature.companion.TakedownJson

private class TakedownItemLookup(
    private val takedownJson: TakedownJson,
) : (String) -> TakedownHistoryItem {
    override fun invoke(body: String): TakedownHistoryItem =
        takedownJson.item(body)
}
