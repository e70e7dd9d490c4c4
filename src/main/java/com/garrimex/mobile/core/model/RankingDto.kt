/*
 * Carries one ranked entry as a serializable record; two properties take snake_case JSON keys, and
 * the last three may be omitted, decoding as null.
 */
package com.garrimex.mobile.core.model

import com.garrimex.mobile.feature.companion.SignedViewUrl
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RankingDto(
    val id: String,
    val name: String,
    val meta: String?,
    val revenue: MoneyDto?,
    @SerialName("release_public_id") val releasePublicId: String? = null,
    val artwork: SignedViewUrl? = null,
    @SerialName("platform_id") val platformId: String? = null,
)
