/*
 * Serializable promotion id paired with its style. When the can_edit_style field is absent, it
 * defaults to false.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PromotionStyleResult(
    val id: String,
    val style: PromotionStyle,
    @SerialName("can_edit_style")
    val canEditStyle: Boolean = false,
)
