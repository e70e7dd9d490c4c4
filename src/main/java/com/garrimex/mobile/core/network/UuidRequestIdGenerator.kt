/*
 * Fills 16 random bytes, sets version and variant bits, then writes 32 hex digits with dashes
 * before bytes 4, 6, 8 and 10.
 */
package com.garrimex.mobile.core.network

import kotlin.random.Random

/**
 * Produces a random version-4 UUID string in lowercase hex.
 */
object UuidRequestIdGenerator : RequestIdGenerator {
    private const val HEX_DIGITS = "0123456789abcdef"

    override fun nextRequestId(): String {
        val bytes = Random.nextBytes(16)
        // Keeps the low nibble and sets the high nibble to 4.
        bytes[6] = ((bytes[6].toInt() and 0x0F) or 0x40).toByte()
        // Forces the top two bits to 10, so this hex digit is 8, 9, a or b.
        bytes[8] = ((bytes[8].toInt() and 0x3F) or 0x80).toByte()
        return StringBuilder(36).apply {
            bytes.forEachIndexed { index, byte ->
                if (index == 4 || index == 6 || index == 8 || index == 10) append('-')
                val value = byte.toInt() and 0xFF
                append(HEX_DIGITS[value ushr 4])
                append(HEX_DIGITS[value and 0x0F])
            }
        }.toString()
    }
}
