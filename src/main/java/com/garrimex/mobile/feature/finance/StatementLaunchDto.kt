/*
 * Describes a statement launch payload decoded through kotlinx.serialization.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All five properties lack defaults, so decoding fails when any snake_case key is absent.
 */
@Serializable
internal data class StatementLaunchDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("statement_public_id") val statementPublicId: String,
    @SerialName("consumed_at") val consumedAt: String,
    @SerialName("download_url") val downloadUrl: String,
    @SerialName("download_name") val downloadName: String,
)
