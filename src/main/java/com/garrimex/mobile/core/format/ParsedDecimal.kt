/*
 * Splits a checked decimal string into its sign, whole digits and fraction digits, and keeps the
 * unsigned text, so callers can test for zero or round to a whole number without floating point.
 */
package com.garrimex.mobile.core.format

internal data class ParsedDecimal(
    val negative: Boolean,
    val whole: String,
    val fraction: String,
    val unsignedOriginal: String,
) {
    fun isZero(): Boolean = whole.all { it == '0' } && fraction.all { it == '0' }

    fun roundedWholeHalfUp(): String {
        val integer = whole.trimStart('0').ifEmpty { "0" }
        // Only the first fraction digit counts: 2.5 gives 3, 0.49 gives 0, and 999.7 carries to
        // 1000.
        return if (fraction.firstOrNull()?.let { it >= '5' } == true) {
            integer.incrementDecimal()
        } else {
            integer
        }
    }

    companion object {
        fun parse(value: String): ParsedDecimal {
            // Throws IllegalArgumentException for anything but digits with an optional minus and
            // fraction.
            require(DECIMAL.matches(value)) { "Money amount is outside the validated contract" }
            val sign = value.startsWith('-')
            val unsigned = value.removePrefix("-")
            return ParsedDecimal(
                negative = sign,
                whole = unsigned.substringBefore('.'),
                fraction = unsigned.substringAfter('.', ""),
                unsignedOriginal = unsigned,
            )
        }
    }
}
