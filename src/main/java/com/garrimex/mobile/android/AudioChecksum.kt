/*
 * Pairs an audio payload's byte count with its Base64-encoded checksum.
 */
package com.garrimex.mobile.android

internal data class AudioChecksum(val byteSize: Long, val checksumBase64: String)
