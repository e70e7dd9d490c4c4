package com.garrimex.mobile.feature.companion

/**
 * Passes all four arguments straight to library in the same order; nothing is checked or caught
 * here.
 */
suspend fun Phase1Api.callLibrary(
    query: LibraryQuery,
    page: Int,
    pageSize: Int,
    snapshot: String,
): Phase1Result<CatalogPage> = library(query, page, pageSize, snapshot)
