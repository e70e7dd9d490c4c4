/*
 * Holds a picked file's handle, name, content type, size and Base64 checksum.
 */
package com.garrimex.mobile.feature.distribution

data class PickedDistributionFile(
    val handle: String,
    val displayName: String,
    val contentType: String,
    val byteSize: Long,
    val checksumBase64: String,
)
