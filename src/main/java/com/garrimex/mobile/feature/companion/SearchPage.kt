/*
 * Holds one page of search results together with its page metadata.
 */
package com.garrimex.mobile.feature.companion

data class SearchPage(
    val items: List<SearchResult>,
    val page: PageMeta,
)
