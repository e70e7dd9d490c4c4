/*
 * Returns a suspending lambda that calls banks() on whichever FinanceApi it receives.
 */
package com.garrimex.mobile.feature.finance

internal fun banksCall(): suspend (FinanceApi) -> FinanceResult<BankAccountsPage> = { api ->
    api.banks()
}
