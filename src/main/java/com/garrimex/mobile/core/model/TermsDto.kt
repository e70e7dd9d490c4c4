/*
 * Holds terms-of-service content decoded from JSON by kotlinx.serialization, where @SerialName
 * maps the snake_case keys onto camelCase properties.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so under default Json settings every key must be present, and only
 * accepted_at may be null.
 */
@Serializable
data class TermsDto(
    val heading: String,
    val version: String,
    @SerialName("effective_on")
    val effectiveOn: String,
    val summary: String,
    @SerialName("agreement_copy")
    val agreementCopy: String,
    @SerialName("policy_points")
    val policyPoints: List<String>,
    @SerialName("legal_body")
    val legalBody: String,
    @SerialName("acceptance_required")
    @Serializable(with = StrictBooleanSerializer::class)
    val acceptanceRequired: Boolean,
    @SerialName("accepted_at")
    val acceptedAt: String?,
)
