/*
 * Pagination metadata; JSON keys current_page and has_next_page map to page and hasNext.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TdMeta(
    @SerialName("current_page") val page: Int,
    @SerialName("has_next_page") val hasNext: Boolean,
)
