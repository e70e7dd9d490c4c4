/*
 * Identifies one ledger page by its filters, page number and page size, so two keys are equal only
 * when all three match.
 */
package com.garrimex.mobile.feature.finance

internal data class RoyaltyLedgerCacheKey(
    val filters: RoyaltyLedgerFilters,
    val page: Int,
    val pageSize: Int,
)
