/*
 * Holds optional, validated ledger filters and serialises them in two ways: toQueryString adds
 * paging and URL-encodes each value, while toWireMap and fromWireMap convert to and from a plain
 * map holding only the set filters. Dates travel as ISO strings through LocalDate.toString and
 * LocalDate.parse.
 */
package com.garrimex.mobile.feature.finance

import io.ktor.http.encodeURLParameter
import kotlinx.datetime.LocalDate

/** Platform/currency and from/to date filters for the royalty ledger, plus page controls for its query string. */
data class RoyaltyLedgerFilters(
    val platform: String? = null,
    val currency: String? = null,
    val from: LocalDate? = null,
    val to: LocalDate? = null,
) {
    init {
        require(platform == null || platform.isNotBlank()) { "platform must not be blank" }
        require(currency == null || currency.isNotBlank()) { "currency must not be blank" }
        // Equal from and to pass, which allows a single-day range.
        require(from == null || to == null || from <= to) { "from must not be after to" }
    }

    fun toQueryString(page: Int, pageSize: Int): String {
        require(page >= 1) { "page must be at least 1" }
        // Values such as 0 or 101 throw before any string is built.
        require(pageSize in 1..100) { "page_size must be between 1 and 100" }

        // Keys keep this fixed order, so with no filters, page 2 and size 50 give
        // page=2&page_size=50.
        return buildList {
            platform?.let { add("platform" to it) }
            currency?.let { add("currency" to it) }
            from?.let { add("from" to it.toString()) }
            to?.let { add("to" to it.toString()) }
            add("page" to page.toString())
            add("page_size" to pageSize.toString())
        }.joinToString("&") { (key, value) -> "$key=${value.encodeURLParameter()}" }
    }

    /** Map of the set filters; unset filters are left out. */
    internal fun toWireMap(): Map<String, String> =
        buildMap {
            platform?.let { put("platform", it) }
            currency?.let { put("currency", it) }
            from?.let { put("from", it.toString()) }
            to?.let { put("to", it.toString()) }
        }

    companion object {
        internal fun fromWireMap(values: Map<String, String>): RoyaltyLedgerFilters {
            // Missing keys become null, blank values then fail the init checks, and malformed
            // dates throw from LocalDate.parse.
            require(values.keys.all { it in setOf("platform", "currency", "from", "to") }) {
                "Unexpected active filter"
            }
            return RoyaltyLedgerFilters(
                platform = values["platform"],
                currency = values["currency"],
                from = values["from"]?.let(LocalDate::parse),
                to = values["to"]?.let(LocalDate::parse),
            )
        }
    }
}
