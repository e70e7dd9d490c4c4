/*
 * Turns a string into MonthlyReportDetail through decodeReportDetail on the FinanceJson captured
 * when this decoder is constructed.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.FinanceJson
import com.garrimex.mobile.feature.finance.MonthlyReportDetail

private class ReportDetailDecoder(json: FinanceJson) : (String) -> MonthlyReportDetail by json::decodeReportDetail
