/*
 * Exposes FinanceJson.decodeBankDetail as a file-private string-to-BankAccountDetail function,
 * with invoke forwarding to the bound reference.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.BankAccountDetail
import com.garrimex.mobile.feature.finance.FinanceJson

private class BankDetailDecoder(json: FinanceJson) : (String) -> BankAccountDetail by json::decodeBankDetail
