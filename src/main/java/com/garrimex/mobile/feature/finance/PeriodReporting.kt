/*
 * Holds a serializable period reporting snapshot and says whether a currency is recorded under
 * published-ledger coverage.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.Serializable

@Serializable
data class PeriodReporting(
    val status: String,
    val coverage: String,
    val currencies: Map<String, String>,
) {
    fun recorded(currency: String): Boolean =
        coverage == "published_ledger_records" && currencies[currency] == "recorded"
}
