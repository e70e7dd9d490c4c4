/*
 * Function object that turns a response body into a BankAccountDetail, leaving all parsing to
 * FinanceJson.decodeBankDetail.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.BankAccountDetail
import com.garrimex.mobile.feature.finance.FinanceJson

internal class BankDetailDecoder(private val receiver: FinanceJson) : (String) -> BankAccountDetail {
    override fun invoke(body: String): BankAccountDetail = receiver.decodeBankDetail(body)
}
