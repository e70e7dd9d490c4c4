/*
 * Carries an estimated price range as strings, plus its currency and usage kind.
 */
package com.garrimex.mobile.feature.growth

data class PlatformEstimate(
    val minimum: String,
    val maximum: String,
    val currency: String,
    val usageKind: String
)
