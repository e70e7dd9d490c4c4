/*
 * Holds the serializable request body that declares an upload's revision, purpose, track, byte
 * size, checksum and content type.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DistributionUploadIntentRequestDto(
    val revision: Int,
    val purpose: String,
    @SerialName("track_id")
    val trackId: String?,
    @SerialName("byte_size")
    val byteSize: Long,
    val checksum: String,
    @SerialName("content_type")
    val contentType: String,
)
