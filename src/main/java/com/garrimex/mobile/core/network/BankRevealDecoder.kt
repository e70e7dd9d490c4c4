/*
 * Decodes a string into BankAccountReveal by delegating invoke to the FinanceJson instance given
 * at construction.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.BankAccountReveal
import com.garrimex.mobile.feature.finance.FinanceJson

private class BankRevealDecoder(json: FinanceJson) : (String) -> BankAccountReveal by json::decodeBankReveal
