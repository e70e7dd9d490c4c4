/*
 * Serializable kind, label and count, with count decoded through StrictIntSerializer.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.Serializable

@Serializable
data class DashboardActionCountDto(
    val kind: String,
    val label: String,
    @Serializable(with = StrictIntSerializer::class)
    val count: Int,
)
