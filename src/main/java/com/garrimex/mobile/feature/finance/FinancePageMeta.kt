/*
 * Holds paging and query metadata for a finance list response: page position and size, optional
 * totals, applied sort and filters, period bounds and a server-side pending count.
 */
package com.garrimex.mobile.feature.finance

data class FinancePageMeta(
    val requestId: String,
    val currentPage: Int = 1,
    val pageSize: Int = 25,
    val hasNextPage: Boolean = false,
    val totalPages: Int? = null,
    val sort: String = "none",
    val totalCount: Int? = null,
    val activeFilters: RoyaltyLedgerFilters? = null,
    val payoutWindow: String? = null,
    val dateBasis: String? = null,
    val periodFrom: String? = null,
    val periodTo: String? = null,
    val pendingCount: Int? = null,
)
