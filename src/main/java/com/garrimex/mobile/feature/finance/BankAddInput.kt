package com.garrimex.mobile.feature.finance

/**
 * Add-bank input: the authenticated user names the bank account they own.
 * KBZ Pay / KPay accounts need no NRC or national ID.
 *
 * [branch] and [branchId] are optional for all providers.
 */
class BankAddInput(
    val bankName: String,
    val accountHolderName: String,
    val accountNric: String,
    val accountNumber: String,
    val note: String = "",
    val branchId: String? = null,
    val branch: String? = null,
) {
    // Custom toString redacts PII so a stray log never leaks the request body.
    override fun toString(): String = "BankAddInput(redacted)"

    /**
     * Client-side checks so the form blocks bad submissions. Keys are field ids;
     * display-only copy (no value is ever interpolated). Branch is not
     * validated here.
     */
    fun fieldErrors(): Map<String, String> = buildMap {
        // Every failing field is collected, not just the first. Whitespace-only counts as blank.
        if (bankName.isBlank()) put("bank_name", "Enter a bank name")
        if (accountHolderName.isBlank()) put("account_holder_name", "Enter the legal account holder name")
        // The match is exact and case-sensitive, so "kpay" or " KPay" still requires an NRC.
        if (bankName !in listOf("KBZ Pay", "KPay") && accountNric.isBlank()) {
            put("account_nric", "Enter your NRC or national ID")
        }
        if (accountNumber.isBlank()) put("account_number", "Enter an account number")
    }
}
