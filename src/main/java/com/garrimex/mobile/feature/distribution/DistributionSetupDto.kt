/*
 * Serializable setup text fields; each defaults to null, so keys missing from decoded JSON leave
 * that field null.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.Serializable

@Serializable
data class DistributionSetupDto(
    val title: String? = null,
    val title_mm: String? = null,
    val primary_artist_name: String? = null,
    val notes: String? = null,
)
