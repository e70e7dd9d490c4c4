/*
 * Generic list payload that pairs decoded items of type T with a separate total_count value.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable internal data class TdData<T>(
    @SerialName("items") val items: List<T>,
    @SerialName("total_count") val total: Int,
)
