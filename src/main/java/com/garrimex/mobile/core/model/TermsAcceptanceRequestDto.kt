package com.garrimex.mobile.core.model

import kotlinx.serialization.Serializable

/**
 * Body of POST /terms/accept: the version shown and whether it was accepted.
 */
@Serializable
internal data class TermsAcceptanceRequestDto(
    val version: String,
    val accepted: Boolean,
)
