/*
 * Serializable creator record with locale and tier kept as raw strings; terms_required is decoded
 * by a custom serializer, not the default.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreatorDto(
    val id: String,
    @SerialName("display_name") val displayName: String,
    val email: String,
    val locale: String,
    val tier: String,
    @SerialName("terms_required")
    @Serializable(with = StrictBooleanSerializer::class)
    val termsRequired: Boolean,
)
