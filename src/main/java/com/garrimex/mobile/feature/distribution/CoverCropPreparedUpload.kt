/*
 * Holds encoded export bytes with their size, checksum and content type.
 */
package com.garrimex.mobile.feature.distribution

class CoverCropPreparedUpload(
    val bytes: ByteArray,
    val byteSize: Long,
    val checksum: String,
    val contentType: String,
)
