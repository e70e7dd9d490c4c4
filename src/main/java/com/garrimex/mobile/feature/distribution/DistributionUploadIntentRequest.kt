/*
 * Carries the draft revision, file size, checksum and content type used to request an upload
 * intent.
 */
package com.garrimex.mobile.feature.distribution

/**
 * trackId may be null, and idempotencyKey is null when the caller leaves it out.
 */
data class DistributionUploadIntentRequest(
    val draftId: String,
    val revision: Int,
    val purpose: String,
    val trackId: String?,
    val byteSize: Long,
    val checksum: String,
    val contentType: String,
    val idempotencyKey: String? = null,
)
