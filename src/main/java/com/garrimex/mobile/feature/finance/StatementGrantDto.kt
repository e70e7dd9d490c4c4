/*
 * Decodes a statement grant from JSON, mapping snake_case keys onto camelCase properties.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only consumedAt may be a JSON null; every other field needs a string value.
 */
@Serializable
internal data class StatementGrantDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("statement_public_id") val statementPublicId: String,
    val purpose: String,
    @SerialName("expires_at") val expiresAt: String,
    @SerialName("consumed_at") val consumedAt: String?,
)
