/*
 * Decodes a response body into a BankAccountsPage by forwarding the string unchanged to
 * FinanceJson.decodeBanks.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.BankAccountsPage
import com.garrimex.mobile.feature.finance.FinanceJson

internal class BanksDecoder(private val receiver: FinanceJson) : (String) -> BankAccountsPage {
    override fun invoke(body: String): BankAccountsPage = receiver.decodeBanks(body)
}
