/*
 * Paging metadata read from the snake_case JSON keys given in the annotations.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * totalPages and sort may be left out and then become null, but every other key must be present.
 */
@Serializable
data class DistributionPageMetaDto(
    @SerialName("request_id") val requestId: String,
    @SerialName("current_page") val currentPage: Int,
    @SerialName("page_size") val pageSize: Int,
    @SerialName("has_next_page") val hasNextPage: Boolean,
    @SerialName("total_pages") val totalPages: Int? = null,
    val sort: String? = null,
)
