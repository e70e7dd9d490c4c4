/*
 * Scales a rate's per-unit min and max by a usage count into a total range, returning null
 * whenever the rate or input cannot support one.
 */
package com.garrimex.mobile.feature.growth

import com.garrimex.mobile.core.format.ExactDecimal

// Usage must be a plain decimal count between 0 and 100,000.
fun PlatformRate.estimate(usage: String): PlatformEstimate? {
    // Rejects unavailable or upcoming rates, usage kinds other than streams or uses, a blank
    // basis, and usage that has non-digit characters or is above 100,000. For example, "250"
    // passes, while "", "-1" and "2.5" fail.
    if (!this.available || this.availabilityStatus == "upcoming" || this.usageKind !in setOf("streams", "uses") || this.usageBasis.isNullOrBlank() || usage.isEmpty() || usage.any { it !in '0'..'9' } || usage.toIntOrNull()?.takeIf { it in 0..100_000 } == null) return null
    val count = usage.toInt()
    val low = this.min?.let { ExactDecimal.multiplyInteger(it, count) } ?: return null
    // requireNotNull cannot throw here, because the guard already limited usageKind to streams or
    // uses.
    val high = this.max?.let { ExactDecimal.multiplyInteger(it, count) } ?: return null; return PlatformEstimate(ExactDecimal.fixed(low), ExactDecimal.fixed(high), this.currency, requireNotNull(this.usageKind))
}
