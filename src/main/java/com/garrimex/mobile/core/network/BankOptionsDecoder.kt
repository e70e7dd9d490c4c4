/*
 * Turns a response body into a list of BankProviderOption by passing it to
 * FinanceJson.decodeBankOptions, keeping only that receiver.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.BankProviderOption
import com.garrimex.mobile.feature.finance.FinanceJson

internal class BankOptionsDecoder(private val receiver: FinanceJson) : (String) -> List<BankProviderOption> {
    override fun invoke(body: String): List<BankProviderOption> = receiver.decodeBankOptions(body)
}
