/*
 * Decodes a response body into a StatementGrant through FinanceJson.decodeStatementGrant; the
 * class holds only that receiver.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.FinanceJson
import com.garrimex.mobile.feature.finance.StatementGrant

internal class CreateStatementDownloadGrantDecoder(private val receiver: FinanceJson) : (String) -> StatementGrant {
    override fun invoke(body: String): StatementGrant = receiver.decodeStatementGrant(body)
}
