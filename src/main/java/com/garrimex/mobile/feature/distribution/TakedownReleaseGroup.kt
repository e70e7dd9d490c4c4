/*
 * Immutable per-release row whose title and nextStep feed the takedown confirmation text.
 */
package com.garrimex.mobile.feature.distribution

data class TakedownReleaseGroup(
    val releaseId: String,
    val title: String,
    val status: String,
    val nextStep: String,
)
