/*
 * Describes one bank account; fields left unset are derived from label, and displayName defaults
 * to bankName.
 */
package com.garrimex.mobile.feature.finance

/**
 * For label "Bank X • 1234", bankName becomes "Bank X" and maskedAccount "1234"; without " • ",
 * maskedAccount is "****".
 */
data class BankAccountItem(
    val id: String,
    val label: String,
    val status: String,
    val primary: Boolean,
    val holdUntil: String?,
    val createdAt: String,
    val bankName: String = label.substringBefore(" •"),
    val displayName: String = bankName,
    val holderName: String = "",
    val maskedAccount: String = label.substringAfter(" • ", "****"),
    val branch: String? = null,
    val verifiedAt: String? = null,
    val archived: Boolean = false,
    val capabilities: BankCapabilities = BankCapabilities(),
)
