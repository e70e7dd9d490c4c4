/*
 * Suspending extension that delegates to earningsMuziclinks() on the receiver and passes its
 * FinanceResult through as is.
 */
package com.garrimex.mobile.feature.finance

internal suspend fun FinanceApi.earningsMuziclinksFor(): FinanceResult<EarningsMuziclinks> =
    earningsMuziclinks()
