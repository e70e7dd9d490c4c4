/*
 * Serializable record of one readiness blocker: a code, the screen, and a message.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.Serializable

@Serializable
data class DistributionReadinessBlockerDto(
    val code: String,
    val screen: String,
    val message: String
)
