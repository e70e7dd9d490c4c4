/*
 * Holds a single bank account, as returned when setting a primary bank.
 */
package com.garrimex.mobile.feature.finance

data class BankAccountDetail(val account: BankAccountItem)
