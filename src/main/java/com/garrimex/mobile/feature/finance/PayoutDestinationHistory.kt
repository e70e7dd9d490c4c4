/*
 * Holds a serializable page of payout destination changes, with a coverage string and a count of
 * unavailable transitions.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The count is read from the snake_case key "unavailable_transition_count". meta is skipped by
 * serialization, so a decoded instance carries the default meta until a copy replaces it.
 */
@Serializable
data class PayoutDestinationHistory(
    val items: List<PayoutDestinationChange>,
    val coverage: String,
    @SerialName("unavailable_transition_count") val unavailableTransitionCount: Int,
    @Transient val meta: FinancePageMeta = FinancePageMeta(""),
)
