/*
 * Serializable wrapper holding one value of type T under the key item.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.Serializable

@Serializable
data class TdItem<T>(
    val item: T,
)
