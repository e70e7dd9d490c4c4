/*
 * Serializable id and display-name pair for one bank branch choice.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.Serializable

@Serializable
data class BankBranchOptionDto(
    val id: String,
    val name: String,
)
