/*
 * Decodes a string into a FinancePage of WithdrawalHistoryItem, as Kotlin function-type delegation
 * routes invoke straight to FinanceJson.decodeWithdrawals.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.FinanceJson
import com.garrimex.mobile.feature.finance.FinancePage
import com.garrimex.mobile.feature.finance.WithdrawalHistoryItem

private class WithdrawalsDecoder(json: FinanceJson) : (String) -> FinancePage<WithdrawalHistoryItem> by json::decodeWithdrawals
