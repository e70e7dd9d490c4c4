/*
 * One page of items with paging state; totalPages is nullable.
 */
package com.garrimex.mobile.feature.distribution

data class DistributionPage<T>(
    val items: List<T>,
    val currentPage: Int,
    val pageSize: Int,
    val hasNextPage: Boolean,
    val totalPages: Int?,
)
