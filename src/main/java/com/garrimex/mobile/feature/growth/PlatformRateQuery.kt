/*
 * Selects rates by territory and currency as of a date, with MM and MMK as defaults.
 */
package com.garrimex.mobile.feature.growth

data class PlatformRateQuery(
    val territory: String = "MM",
    val currency: String = "MMK",
    val asOf: String
)
