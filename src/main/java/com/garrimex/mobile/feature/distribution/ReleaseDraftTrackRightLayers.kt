/*
 * Holds a fixed, ordered list of five right-layer identifiers as strings.
 */
package com.garrimex.mobile.feature.distribution

object ReleaseDraftTrackRightLayers {
    val all: List<String> = listOf("vocalists", "composers", "music_producers", "record_levels", "second_studios")
}
