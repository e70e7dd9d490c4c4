/*
 * Domain model of a takedown request for a release row, with status and time kept as strings.
 */
package com.garrimex.mobile.feature.distribution

data class DistributionTakedown(
    val id: String,
    val releaseRowId: String,
    val status: String,
    val requestedAt: String,
)
