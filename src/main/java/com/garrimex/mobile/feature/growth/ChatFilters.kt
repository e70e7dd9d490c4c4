/*
 * A serializable pair of optional category and status filters, both null by default.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.Serializable

@Serializable
data class ChatFilters(
    val category: String? = null,
    val status: String? = null,
)
