package com.garrimex.mobile.feature.finance

/**
 * canAdd is computed only at construction, so copy() with a new pendingRequest or capacity keeps
 * the old canAdd unless it is passed too.
 */
data class BankAccountsPage(
    val items: List<BankAccountItem>,
    val pendingAddCount: Int,
    val capacityRemaining: Int,
    val meta: FinancePageMeta,
    val pendingRequest: BankChangeRequestItem? = null,
    val archivedItems: List<BankAccountItem> = emptyList(),
    val requestHistory: List<BankChangeRequestItem> = emptyList(),
    /**
     * Whether this account may open the add form. Defaults to the strict rule —
     * no open change request and capacity available.
     */
    val canAdd: Boolean = pendingRequest == null && capacityRemaining > 0,
)
