/*
 * Decodes a response body into a WithdrawalConfirmation by handing the string unchanged to
 * FinanceJson.decodeWithdrawalConfirmation.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.FinanceJson
import com.garrimex.mobile.feature.finance.WithdrawalConfirmation

internal class ConfirmWithdrawalDecoder(private val receiver: FinanceJson) : (String) -> WithdrawalConfirmation {
    /**
     * There is no try/catch here, so any exception from the receiver reaches the caller as is.
     */
    override fun invoke(body: String): WithdrawalConfirmation = receiver.decodeWithdrawalConfirmation(body)
}
