/*
 * Holds one category's query, typed input, layout, scroll position, loaded page and pending
 * request id, all replaced through copies made by LibraryState.
 */
package com.garrimex.mobile.feature.companion

data class LibraryTab(
    val query: LibraryQuery = LibraryQuery(),
    val input: String = "",
    val inputRevision: Long = 0,
    val layout: LibraryLayout = LibraryLayout.Grid,
    val scroll: ScrollPosition = ScrollPosition(0, 0),
    val page: CatalogPage? = null,
    val requestedPage: Int = 1,
    val requestId: Long? = null,
    val error: CompanionFailure? = null,
    val pageNavigationPending: Boolean = false,
)
