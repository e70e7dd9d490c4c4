/*
 * Decodes a string into a FinancePage of PayoutHistoryItem entries by delegating invoke to
 * decodePayouts on the given FinanceJson.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.FinanceJson
import com.garrimex.mobile.feature.finance.FinancePage
import com.garrimex.mobile.feature.finance.PayoutHistoryItem

private class PayoutsDecoder(json: FinanceJson) : (String) -> FinancePage<PayoutHistoryItem> by json::decodePayouts
