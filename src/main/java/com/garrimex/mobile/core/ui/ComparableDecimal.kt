/*
 * Splits signed decimal text into a sign, a whole part without leading zeros and a fraction
 * without trailing zeros, so that "-007.50" and "-7.5" give equal instances.
 */
package com.garrimex.mobile.core.ui

internal data class ComparableDecimal(
    val negative: Boolean,
    val whole: String,
    val fraction: String,
) {
    companion object {
        fun parse(value: String): ComparableDecimal {
            val negative = value.startsWith('-')
            val unsigned = value.removePrefix("-")
            val whole = unsigned
                .substringBefore('.')
                .trimStart('0')
                .ifEmpty { "0" }
            val fraction = unsigned
                .substringAfter('.', "")
                .trimEnd('0')
            // Zero in any spelling, such as "-0.00", is stored unsigned so it equals "0".
            val empty = whole == "0" && fraction.isEmpty()
            return ComparableDecimal(negative = negative && !empty, whole = whole, fraction = fraction)
        }
    }
}
