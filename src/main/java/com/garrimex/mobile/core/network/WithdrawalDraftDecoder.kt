/*
 * Turns a string into a WithdrawalDraft by delegating invoke to decodeWithdrawalDraft on the
 * FinanceJson given at construction.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.FinanceJson
import com.garrimex.mobile.feature.finance.WithdrawalDraft

private class WithdrawalDraftDecoder(json: FinanceJson) : (String) -> WithdrawalDraft by json::decodeWithdrawalDraft
