/*
 * Forwards publicId to reportDetail() and returns its FinanceResult; it suspends, so it must run
 * inside a coroutine.
 */
package com.garrimex.mobile.feature.finance

internal suspend fun FinanceApi.reportDetailFor(publicId: String): FinanceResult<MonthlyReportDetail> =
    reportDetail(publicId)
