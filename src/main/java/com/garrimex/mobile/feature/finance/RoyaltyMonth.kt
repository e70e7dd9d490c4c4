package com.garrimex.mobile.feature.finance

import kotlinx.serialization.Serializable

/**
 * One royalty statement period.
 *
 * `amounts` maps currency code -> display string for that currency.
 */
@Serializable
data class RoyaltyMonth(
    val month: String,
    val amounts: Map<String, String>,
    val reporting: PeriodReporting? = null,
) {
    /**
     * Amount to show for [currency]: only when an amount is present AND
     * [PeriodReporting.recorded] is true for it. `null` otherwise.
     */
    fun amount(currency: String): String? =
        amounts[currency]?.takeIf { reporting?.recorded(currency) == true }
}
