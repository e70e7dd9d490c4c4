/*
 * Holds one filter selection: a filter kind plus the chosen platform ids and catalogue statuses.
 */
package com.garrimex.mobile.feature.companion

data class LibraryFilterSheet(
    val kind: com.garrimex.mobile.feature.companion.LibraryFilter,
    val platformIds: Set<String>,
    val statuses: Set<com.garrimex.mobile.feature.companion.CatalogueStatus>,
)
