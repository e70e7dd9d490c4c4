/*
 * Holds a release intake form's answers as one immutable value, with defaults for every field so a
 * blank draft needs no arguments.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.Serializable

/**
 * Missing keys decode to these defaults instead of failing.
 */
@Serializable
data class ReleaseIntakeDraft(
    val supplierName: String = "",
    val releaseTitle: String = "",
    val releaseType: IntakeReleaseType = IntakeReleaseType.Single,
    val preferredReleaseDate: String = "",
    val primaryArtists: List<IntakeArtist> = emptyList(),
    val tracks: List<IntakeTrack> = emptyList(),
    val distribution: IntakeDistribution = IntakeDistribution(),
    val revenue: IntakeRevenue = IntakeRevenue(),
    val payment: IntakePayment = IntakePayment(),
    val agreement: IntakeAgreement = IntakeAgreement(),
    val singleTitleLinked: Boolean = true,
)
