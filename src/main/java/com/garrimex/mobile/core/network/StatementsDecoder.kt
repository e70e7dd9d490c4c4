/*
 * Decodes a string into a FinancePage of StatementItem entries, with invoke forwarding to
 * decodeStatements on the bound FinanceJson instance.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.FinanceJson
import com.garrimex.mobile.feature.finance.FinancePage
import com.garrimex.mobile.feature.finance.StatementItem

private class StatementsDecoder(json: FinanceJson) : (String) -> FinancePage<StatementItem> by json::decodeStatements
