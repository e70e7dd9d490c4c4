/*
 * Produces a FinancePage of RoyaltyLedgerItem from a string by forwarding invoke to
 * decodeRoyaltyLedger on the supplied FinanceJson.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.FinanceJson
import com.garrimex.mobile.feature.finance.FinancePage
import com.garrimex.mobile.feature.finance.RoyaltyLedgerItem

private class RoyaltyLedgerDecoder(json: FinanceJson) : (String) -> FinancePage<RoyaltyLedgerItem> by json::decodeRoyaltyLedger
