/*
 * One month's revenue as a list of amounts, with optional recorded currency codes.
 */
package com.garrimex.mobile.core.model

import kotlinx.datetime.LocalDate

data class TrendPoint(
    val month: LocalDate,
    val revenue: List<Money>,
    val recordedCurrencies: Set<String>? = null,
)
