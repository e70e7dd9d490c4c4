package com.garrimex.mobile.feature.finance

/** One row of the royalty ledger. */
data class RoyaltyLedgerItem(
    val id: String,
    val releaseId: String,
    val trackId: String,
    val period: String,
    val rightsLayer: String,
    val amountMmk: Long,
    val platform: String = "",
    val currency: String = "",
)
