/*
 * Library search filters that default to the My category, an empty search and no platforms or
 * statuses.
 */
package com.garrimex.mobile.feature.companion

data class LibraryQuery(
    val category: com.garrimex.mobile.feature.companion.LibraryCategory = com.garrimex.mobile.feature.companion.LibraryCategory.My,
    val search: String = "",
    val platformIds: Set<String> = emptySet(),
    val statuses: Set<com.garrimex.mobile.feature.companion.CatalogueStatus> = emptySet(),
) {
    /**
     * Trims the search and collapses each whitespace run to one space, so "  a   b " becomes "a
     * b", and puts platform ids in a sorted set.
     */
    fun normalized(): com.garrimex.mobile.feature.companion.LibraryQuery = copy(search = search.trim().replace(Regex("\\s+"), " "), platformIds = platformIds.toSortedSet(), statuses = statuses.toSet())
}
