package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Bank provider option. */
@Serializable
data class BankProviderOptionDto(
    val name: String,
    @SerialName("display_name") val displayName: String,
    @SerialName("requires_nric") val requiresNric: Boolean,
    val available: Boolean,
    @SerialName("branches_configured") val branchesConfigured: Boolean,
    val branches: List<BankBranchOptionDto>,
)
