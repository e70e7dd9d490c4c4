package com.garrimex.mobile.feature.account

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One page of session history records. */
@Serializable
data class SessionHistory(
    val items: List<SessionRecord>,
    val page: Int,
    @SerialName("has_next_page") val hasNext: Boolean,
    @SerialName("password_changed_at") val passwordChangedAt: String?,
)
