/*
 * Builds the rights-review view of a release: tracks are sorted by position then id, counted as
 * ready or not, and turned into rows with formatted percentages and a pointer to the first unready
 * track.
 */
package com.garrimex.mobile.feature.companion

/**
 * A release with no tracks is labelled Review rather than Ready, because all() on an empty list
 * would return true.
 */
fun ReleaseDetail.rightsStatusLabel(): String = if (tracks.isEmpty()) {
    "Review"
} else {
    if (tracks.all { it.rightsReady }) "Ready" else "Review"
}

fun ReleaseDetail.rightsSummary(): ReleaseRightsSummary {
    // Sorting by id after position keeps the row order fixed when two tracks share a position.
    val orderedTracks = tracks.sortedWith(compareBy<TrackCard>({ it.position }, { it.id }))
    val readyCount = orderedTracks.count { it.rightsReady }
    val attentionCount = orderedTracks.count { !it.rightsReady }
    val summary =
        "$readyCount of ${orderedTracks.size} tracks complete"
    val supporting = when {
        orderedTracks.isEmpty() -> "No tracks to review yet."
        attentionCount == 0 -> "All track rights are complete."
        attentionCount == 1 -> "One track needs rights review before delivery."
        else -> "$attentionCount tracks need rights review before delivery."
    }

    // firstIncompleteTrackId follows the sorted order and is null when every track is ready or
    // there are no tracks.
    return ReleaseRightsSummary(
        completionLabel = summary,
        reviewNote = supporting,
        rows = orderedTracks.map { track ->
            RightsTrackRow(
                id = track.id,
                title = track.title,
                position = track.position,
                percentageLabel = track.rightsTotalPercentage.percentageLabel(),
                statusLabel = if (track.rightsReady) "Ready" else "Review",
                ready = track.rightsReady,
                artwork = track.artwork,
            )
        },
        firstIncompleteTrackId = orderedTracks.firstOrNull { !it.rightsReady }?.id,
    )
}

private fun Double.percentageLabel(): String {
    val whole = toLong()
    // Whole values drop the decimal, so 100.0 gives "100%", while 87.5 keeps its fraction as
    // "87.5%".
    val label = if (this == whole.toDouble()) whole.toString() else toString()
    return "$label%"
}
