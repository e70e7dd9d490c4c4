package com.garrimex.mobile.core.ui

import kotlin.ranges.coerceIn

/**
 * Decimal text kept as its significant digits and the base-ten exponent of
 * the first significant digit.
 */
internal data class CoordinateDecimal(
    val negative: Boolean,
    val significantDigits: String,
    val exponent: Int,
) {
    fun scaledTo(maximumExponent: Int): Float {
        if (significantDigits == "0") return 0f
        // Seven digits is about all a Float holds.
        val source = significantDigits.take(7)
        val mantissaText = if (source.length == 1) {
            source
        } else {
            source.first() + "." + source.drop(1)
        }
        var scaled = mantissaText.toFloat()
        // Divide step by step, once per decimal place below the maximum exponent.
        repeat((maximumExponent - exponent).coerceIn(0, 38)) {
            scaled /= 10f
        }
        return if (negative) -scaled else scaled
    }

    companion object {
        fun parse(value: String): CoordinateDecimal {
            val negative = value.startsWith('-')
            val unsigned = value.removePrefix("-")
            val whole = unsigned.substringBefore('.')
            val digits = whole + unsigned.substringAfter('.', "")
            val firstSignificant = digits.indexOfFirst { it != '0' }
            // All zeros or no digits give unsigned zero.
            if (firstSignificant < 0) return CoordinateDecimal(false, "0", 0)
            val significant = digits.substring(firstSignificant).trimEnd('0').ifEmpty { "0" }
            // Exponent of the first significant digit: "-0.0045" gives digits "00045", significant
            // "45", exponent 1 - 3 - 1 = -3.
            return CoordinateDecimal(negative, significant, whole.length - firstSignificant - 1)
        }
    }
}
