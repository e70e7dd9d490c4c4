/*
 * Maps a DistributionTrack onto a TrackQueueItem row, copying its six fields one to one.
 */
@file:JvmName("TrackQueueItemKt")

package com.garrimex.mobile.feature.distribution

fun DistributionTrack.toQueueItem(): TrackQueueItem =
    TrackQueueItem(
        id = id,
        position = position,
        title = title,
        masterState = masterState,
        karaokeState = karaokeState,
        rightsReady = rightsReady,
    )
