/*
 * Holds the four free-text fields of a release setup form, each empty by default.
 */
package com.garrimex.mobile.feature.distribution

data class ReleaseSetupInput(
    val title: String = "",
    val titleMm: String = "",
    val primaryArtistName: String = "",
    val notes: String = "",
)
