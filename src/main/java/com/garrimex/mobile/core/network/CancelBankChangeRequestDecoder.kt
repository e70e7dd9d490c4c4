/*
 * Parses a response body into a BankChangeRequestItem with the same
 * FinanceJson.decodeBankChangeRequest call the other change-request decoders use.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.BankChangeRequestItem
import com.garrimex.mobile.feature.finance.FinanceJson

internal class CancelBankChangeRequestDecoder(private val receiver: FinanceJson) : (String) -> BankChangeRequestItem {
    override fun invoke(body: String): BankChangeRequestItem = receiver.decodeBankChangeRequest(body)
}
