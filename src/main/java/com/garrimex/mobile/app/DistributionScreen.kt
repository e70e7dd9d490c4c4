/*
 * Lists the distribution screens, each with a short string id. fromId scans the entries for an
 * exact id match and throws IllegalArgumentException when none matches; approvedFlow holds every
 * entry in declaration order.
 */
package com.garrimex.mobile.app

internal enum class DistributionScreen(val id: String) {
    Setup("RS3"),
    CoverCrop("RC2"),
    Tracks("TW1"),
    TrackEditor("TE4"),
    Rights("RW4"),
    Destinations("RV2"),
    Review("FR4"),
    Takedowns("TK3"),
    RelatedReleases("RR3");

    companion object {
        val approvedFlow = listOf(
            Setup,
            CoverCrop,
            Tracks,
            TrackEditor,
            Rights,
            Destinations,
            Review,
            Takedowns,
            RelatedReleases,
        )

        fun fromId(value: String): DistributionScreen =
            entries.firstOrNull { it.id == value }
                ?: throw IllegalArgumentException("Unknown distribution screen.")
    }
}
