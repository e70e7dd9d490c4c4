package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Metadatos de una pista del intake (campos best-effort).
 */
@Serializable
data class IntakeTrack(
    @SerialName("client_id") val clientId: String,
    val title: String = "",
    val artist: String = "",
    val composer: String = "",
    @SerialName("genre_public_id") val genrePublicId: String = "",
    @SerialName("record_label") val recordLabel: String = "",
    @SerialName("music_producer") val musicProducer: String = "",
    val studio: String = "",
)
