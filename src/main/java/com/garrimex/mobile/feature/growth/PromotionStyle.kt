/*
 * A serializable promotion style whose constructor rejects unknown theme or background values and
 * malformed colours.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PromotionStyle(val theme: String, val background: String, @SerialName("background_color") val backgroundColor: String? = null) {
    init {
        require(theme in setOf("black", "white"))
        require(background in setOf("default", "custom"))
        // Null passes; otherwise the colour must be # and six hex digits.
        backgroundColor?.let { require(normalizedPromotionHex(it) != null) }
    }
}
