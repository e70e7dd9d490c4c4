/*
 * Validates a picked audio file before upload by checking size, MIME type and checksum, and
 * returns a user-facing message, or null when the file passes.
 */
@file:JvmName("DistributionFileOperationsKt")

package com.garrimex.mobile.feature.distribution

/**
 * 524,288,000 bytes; a file of exactly this size still passes.
 */
internal const val MAX_DISTRIBUTION_AUDIO_BYTES = 500L * 1024L * 1024L
/**
 * Checks run in order and the first failure wins, so a zero-byte file with an unsupported type
 * reports the empty-content message; the type is lowercased first, so audio/MPEG matches.
 */
internal fun PickedDistributionFile.audioValidationError(): String? =
    when {
        byteSize <= 0 -> "Choose an audio file with content."
        byteSize > MAX_DISTRIBUTION_AUDIO_BYTES ->
            "Audio files must be 500 MB or smaller."
        contentType.lowercase() !in DISTRIBUTION_AUDIO_MIME_TYPES ->
            "Choose a supported audio file."
        checksumBase64.isBlank() ->
            "Could not verify the selected audio file."
        else -> null
    }

private val DISTRIBUTION_AUDIO_MIME_TYPES = setOf(
    "audio/aac",
    "audio/flac",
    "audio/m4a",
    "audio/mp4",
    "audio/mpeg",
    "audio/ogg",
    "audio/wav",
    "audio/x-wav",
)
