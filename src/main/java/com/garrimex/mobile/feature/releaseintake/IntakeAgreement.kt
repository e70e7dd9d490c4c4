package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.Serializable

// -- Agreement ----------------------------------------------------------------

@Serializable
data class IntakeAgreement(
    val version: String = "",
    val locale: String = "en",
    val termIds: Set<String> = emptySet(),
    val allTermsAccepted: Boolean = false,
    val signature: IntakeSignature? = null,
)
