/*
 * Holds pagination metadata for one page of results, serializable with kotlinx.serialization.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.Serializable

/**
 * Input may omit totalCount, which then decodes as null.
 */
@Serializable
data class GrowthPageMeta(
    val requestId: String,
    val currentPage: Int,
    val pageSize: Int,
    val hasNextPage: Boolean,
    val totalPages: Int,
    val sort: String,
    val totalCount: Int? = null
)
