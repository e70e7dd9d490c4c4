/*
 * Delegates to revealBank() with publicId and adds no handling of its own around the result or
 * failures.
 */
package com.garrimex.mobile.feature.finance

internal suspend fun FinanceApi.revealBankFor(publicId: String): FinanceResult<BankAccountReveal> =
    revealBank(publicId)
