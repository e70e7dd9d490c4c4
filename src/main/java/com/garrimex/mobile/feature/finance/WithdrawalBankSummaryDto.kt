/*
 * Serializable bank summary holding a label and an id read from the JSON key public_id.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WithdrawalBankSummaryDto(@SerialName("public_id") val publicId: String, val label: String)
