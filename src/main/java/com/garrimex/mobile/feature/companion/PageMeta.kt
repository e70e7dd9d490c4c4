package com.garrimex.mobile.feature.companion

/** Pagination metadata of a paged list. */
data class PageMeta(
    val currentPage: Int,
    val pageSize: Int,
    val totalPages: Int?,
    val hasNextPage: Boolean,
    val sort: String,
    val asOf: String,
    val snapshotExpiresAt: String,
)
