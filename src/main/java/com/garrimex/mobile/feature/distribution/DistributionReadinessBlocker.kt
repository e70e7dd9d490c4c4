/*
 * Holds a readiness blocker's code, screen and message as plain strings.
 */
package com.garrimex.mobile.feature.distribution

data class DistributionReadinessBlocker(
    val code: String,
    val screen: String,
    val message: String,
)
