package com.garrimex.mobile.core.model

import kotlin.time.Instant
import kotlinx.datetime.LocalDate

/**
 * version keeps the ISO date text the server sent; acceptedAt is null until the creator accepts.
 */
data class Terms(
    val heading: String,
    val version: String,
    val effectiveOn: LocalDate,
    val summary: String,
    val agreementCopy: String,
    val policyPoints: List<String>,
    val legalBody: String,
    val acceptanceRequired: Boolean,
    val acceptedAt: Instant?,
)
