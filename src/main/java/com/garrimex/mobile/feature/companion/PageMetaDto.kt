/*
 * Carries paging metadata for a list response, decoded from JSON by kotlinx.serialization with
 * snake_case keys mapped to properties.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys for fields with defaults may be missing from the JSON; a missing key for any other field
 * makes decoding fail.
 */
@Serializable
internal data class PageMetaDto(
    @SerialName("request_id") val requestId: String,
    @SerialName("current_page") val currentPage: Int,
    @SerialName("page_size") val pageSize: Int,
    @SerialName("total_pages") val totalPages: Int? = null,
    @SerialName("has_next_page") val hasNextPage: Boolean,
    val sort: String,
    @SerialName("as_of") val asOf: String,
    @SerialName("snapshot_expires_at") val snapshotExpiresAt: String,
    @SerialName("inbox_scope") val inboxScope: NotificationInboxScope? = null,
    @SerialName("all_unread_count") val allUnreadCount: Int? = null,
    @SerialName("category_counts") val categoryCounts: Map<String, Int> = emptyMap(),
)
