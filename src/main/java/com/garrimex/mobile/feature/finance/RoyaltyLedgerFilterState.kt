/*
 * Separates edited filters from applied ones: edits change only the draft until apply copies it
 * and resets the page.
 */
package com.garrimex.mobile.feature.finance

import kotlin.ranges.coerceAtLeast

data class RoyaltyLedgerFilterState(
    val draft: RoyaltyLedgerFilters = RoyaltyLedgerFilters(),
    val applied: RoyaltyLedgerFilters = RoyaltyLedgerFilters(),
    val page: Int = 1,
) {
    init {
        require(page >= 1) { "page must be at least 1" }
    }

    fun edit(filters: RoyaltyLedgerFilters): RoyaltyLedgerFilterState = copy(draft = filters)

    fun apply(): RoyaltyLedgerFilterState = copy(applied = draft, page = 1)

    fun reset(): RoyaltyLedgerFilterState = RoyaltyLedgerFilterState()

    /**
     * Clamps 0 or -3 to 1 so the init check cannot throw.
     */
    fun nextPage(page: Int): RoyaltyLedgerFilterState = copy(page = page.coerceAtLeast(1))
}
