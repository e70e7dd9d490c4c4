/*
 * Decodes a raw response body string into a BankAccountDetail by forwarding it to the injected
 * FinanceJson's decodeBankDetail.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.BankAccountDetail
import com.garrimex.mobile.feature.finance.FinanceJson

internal class ArchiveBankDecoder(private val receiver: FinanceJson) : (String) -> BankAccountDetail {
    override fun invoke(body: String): BankAccountDetail = receiver.decodeBankDetail(body)
}
