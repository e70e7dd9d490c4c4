/*
 * Describes one platform's rate for a territory and currency from an effective date, with an
 * optional min/max range and the availability and usage fields that estimate checks.
 */
package com.garrimex.mobile.feature.growth

data class PlatformRate(
    val platform: String,
    val territory: String,
    val currency: String,
    val effectiveOn: String,
    val basis: String,
    val sourceUrl: String?,
    val available: Boolean,
    val min: String?,
    val max: String?,
    val unavailableReason: String?,
    val usageKind: String? = null,
    val usageBasis: String? = null,
    val group: String? = null,
    val availabilityStatus: String? = null
) {
    /**
     * Builds a display line of the form "name · MM/MMK · Effective" followed by effectiveOn as
     * stored.
     */
    val effectiveLabel: String
        get() = "$platform · $territory/$currency · Effective $effectiveOn"
}
