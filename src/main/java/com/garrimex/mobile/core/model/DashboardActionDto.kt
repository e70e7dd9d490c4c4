/*
 * Serializable dashboard action: kind, title, detail, status and target strings, plus a nullable
 * resourceId serialized under the name resource_id.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DashboardActionDto(
    val kind: String,
    val title: String,
    val detail: String,
    val status: String,
    val target: String,
    @SerialName("resource_id") val resourceId: String?,
)
