/*
 * Passes the page number straight to payoutDestinations() and returns that call's result without
 * change.
 */
package com.garrimex.mobile.feature.finance

internal suspend fun FinanceApi.payoutDestinationsFor(page: Int): FinanceResult<PayoutDestinationHistory> =
    payoutDestinations(page)
