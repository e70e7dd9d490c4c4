/*
 * Delegates to payoutDetail() with the given publicId, which is not checked before the call.
 */
package com.garrimex.mobile.feature.finance

internal suspend fun FinanceApi.payoutDetailFor(publicId: String): FinanceResult<FinancePayout> =
    payoutDetail(publicId)
