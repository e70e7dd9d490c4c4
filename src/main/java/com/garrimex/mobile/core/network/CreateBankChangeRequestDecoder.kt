/*
 * Turns a response body into a BankChangeRequestItem, leaving all parsing to
 * FinanceJson.decodeBankChangeRequest.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.BankChangeRequestItem
import com.garrimex.mobile.feature.finance.FinanceJson

internal class CreateBankChangeRequestDecoder(private val receiver: FinanceJson) : (String) -> BankChangeRequestItem {
    override fun invoke(body: String): BankChangeRequestItem = receiver.decodeBankChangeRequest(body)
}
