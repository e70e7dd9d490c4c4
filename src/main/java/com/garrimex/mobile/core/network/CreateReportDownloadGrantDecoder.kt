/*
 * Decodes a response body into a ReportDownloadGrant by forwarding it to
 * FinanceJson.decodeReportDownloadGrant, keeping no state.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.FinanceJson
import com.garrimex.mobile.feature.finance.ReportDownloadGrant

internal class CreateReportDownloadGrantDecoder(private val receiver: FinanceJson) : (String) -> ReportDownloadGrant {
    override fun invoke(body: String): ReportDownloadGrant = receiver.decodeReportDownloadGrant(body)
}
