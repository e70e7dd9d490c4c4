/*
 * Delegates string-to-MonthlyReportsOverview decoding to FinanceJson.decodeReports, bound to the
 * instance passed to the constructor.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.FinanceJson
import com.garrimex.mobile.feature.finance.MonthlyReportsOverview

private class ReportsDecoder(json: FinanceJson) : (String) -> MonthlyReportsOverview by json::decodeReports
