package com.garrimex.mobile.feature.finance

/**
 * The full account number of one bank account, as revealed on request.
 */
class BankAccountReveal(val accountNumber: String) {
    /** Never prints the account number. */
    override fun toString(): String = "BankAccountReveal(redacted)"
}
