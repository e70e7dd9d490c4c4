/*
 * Describes one selectable bank provider: its availability, whether it needs an NRIC, and its
 * branches.
 */
package com.garrimex.mobile.feature.finance

data class BankProviderOption(
    val name: String,
    val displayName: String,
    val requiresNric: Boolean,
    val available: Boolean,
    val branchesConfigured: Boolean,
    val branches: List<BankBranchOption>,
)
