/*
 * Holds the search query, a debounce token and the selected result types.
 */
package com.garrimex.mobile.feature.companion

data class SearchState(
    val query: String = "",
    val debounceToken: Long = 0L,
    val types: Set<SearchType> = ApprovedSearchTypes,
)
