/*
 * Forwards query, page, pageSize and snapshot unchanged to library, returning its CompanionResult
 * as is.
 */
package com.garrimex.mobile.feature.companion

suspend fun CompanionApi.callLibrary(
    query: LibraryQuery,
    page: Int,
    pageSize: Int,
    snapshot: String,
): CompanionResult<CatalogPage> = library(query, page, pageSize, snapshot)
