/*
 * Catalog results paired with paging data; platforms and totalCount default to empty and null.
 */
package com.garrimex.mobile.feature.companion

data class CatalogPage(
    val items: List<ReleaseCard>,
    val page: PageMeta,
    val platforms: List<LibraryPlatform> = emptyList(),
    val totalCount: Int? = null,
)
