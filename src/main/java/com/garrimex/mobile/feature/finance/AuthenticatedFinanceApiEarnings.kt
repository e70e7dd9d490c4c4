/*
 * Suspending extension that forwards straight to the receiver's earnings() and returns its
 * FinanceResult unchanged.
 */
package com.garrimex.mobile.feature.finance

internal suspend fun FinanceApi.earningsFor(): FinanceResult<EarningsSummary> =
    earnings()
