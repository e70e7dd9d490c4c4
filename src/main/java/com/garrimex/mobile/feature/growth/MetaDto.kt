/*
 * Holds response metadata decoded by kotlinx.serialization, mapping snake_case JSON keys to a
 * request id plus optional paging, sort, count and applied-filter fields.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only requestId lacks a default, so decoding fails without request_id; any other key may be
 * absent and becomes null.
 */
@Serializable
internal data class MetaDto(
  @SerialName("request_id")
  val requestId: String,
  @SerialName("current_page")
  val currentPage: Int? = null,
  @SerialName("page_size")
  val pageSize: Int? = null,
  @SerialName("has_next_page")
  val hasNextPage: Boolean? = null,
  @SerialName("total_pages")
  val totalPages: Int? = null,
  val sort: String? = null,
  @SerialName("total_count")
  val totalCount: Int? = null,
  @SerialName("applied_filters")
  val appliedFilters: ChatFilters? = null
)
