/*
 * Support contact details and FAQ for one locale, serializable with kotlinx.serialization.
 */
package com.garrimex.mobile.feature.account

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Email, phone and hours may be null; chatAvailable maps to key chat_available.
 */
@Serializable
data class SupportContent(
    val locale: String,
    val email: String?,
    val phone: String?,
    val hours: String?,
    @SerialName("chat_available") val chatAvailable: Boolean,
    val faq: List<SupportQuestion>,
)
