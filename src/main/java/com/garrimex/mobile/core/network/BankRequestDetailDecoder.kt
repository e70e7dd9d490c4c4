/*
 * Parses a response body into a single BankChangeRequestItem through
 * FinanceJson.decodeBankChangeRequest and holds no state besides that receiver.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.BankChangeRequestItem
import com.garrimex.mobile.feature.finance.FinanceJson

internal class BankRequestDetailDecoder(private val receiver: FinanceJson) : (String) -> BankChangeRequestItem {
    override fun invoke(body: String): BankChangeRequestItem = receiver.decodeBankChangeRequest(body)
}
