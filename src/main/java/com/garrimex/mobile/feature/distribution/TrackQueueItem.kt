package com.garrimex.mobile.feature.distribution

/** Compact track row used in the track queue. */
data class TrackQueueItem(
    val id: String,
    val position: Int,
    val title: String,
    val masterState: String,
    val karaokeState: String,
    val rightsReady: Boolean,
) {
    /**
     * Built from position, not title: position 3 gives "Track 3".
     */
    val canonicalLabel: String get() = "Track $position"
    /**
     * Karaoke state is ignored; only a non-ready master or missing rights count.
     */
    val needsWork: Boolean get() = masterState != "ready" || !rightsReady
}
