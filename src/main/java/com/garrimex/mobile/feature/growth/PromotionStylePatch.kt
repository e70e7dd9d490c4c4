/*
 * Describes a partial promotion style update in which a null field means the field is not set. Any
 * value outside the allowed sets throws IllegalArgumentException when the object is constructed.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PromotionStylePatch(
    val theme: String? = null,
    val background: String? = null,
    @SerialName("background_color")
    val backgroundColor: String? = null,
) {
    init {
        require(theme == null || theme in setOf("black", "white"))
        require(background == null || background in setOf("default", "custom"))
        // The colour is stored as given. It only has to make normalizedPromotionHex return
        // non-null.
        require(backgroundColor == null || normalizedPromotionHex(backgroundColor) != null)
    }
}
