/*
 * Holds paging, sort, filter and period metadata decoded by kotlinx.serialization, with snake_case
 * JSON keys mapped to camelCase properties through SerialName.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only requestId is required; missing keys take their defaults, so an object with just request_id
 * decodes to page 1, size 25, no next page, sort "none" and every other field null.
 */
@Serializable
data class FinanceMetaDto(
    @SerialName("request_id") val requestId: String,
    @SerialName("current_page") val currentPage: Int = 1,
    @SerialName("page_size") val pageSize: Int = 25,
    @SerialName("has_next_page") val hasNextPage: Boolean = false,
    @SerialName("total_pages") val totalPages: Int? = null,
    val sort: String = "none",
    @SerialName("total_count") val totalCount: Int? = null,
    @SerialName("active_filters") val activeFilters: Map<String, String>? = null,
    @SerialName("payout_window") val payoutWindow: String? = null,
    @SerialName("date_basis") val dateBasis: String? = null,
    @SerialName("period_from") val periodFrom: String? = null,
    @SerialName("period_to") val periodTo: String? = null,
    @SerialName("pending_count") val pendingCount: Int? = null,
)
