@file:JvmName("ProfileCountPresentationKt")

package com.garrimex.mobile.feature.companion

/**
 * Formats a count with a suffix and at most one decimal, so 1,250 becomes 1.2K and 2,000,000
 * becomes 2M.
 */
fun compactProfileCount(value: Long): String {
    // Negative values also come back as plain digits.
    if (value < 1_000L) return value.toString()
    val units = listOf(
        1_000_000_000_000_000_000L to "E",
        1_000_000_000_000_000L to "Q",
        1_000_000_000_000L to "T",
        1_000_000_000L to "B",
        1_000_000L to "M",
        1_000L to "K"
    )
    val (divisor, suffix) = units.first { value >= it.first }
    val whole = value / divisor
    // Truncates rather than rounds, so 1,999 becomes 1.9K.
    val tenth = (value % divisor) / (divisor / 10)
    return if (tenth == 0L) "$whole$suffix" else "$whole.$tenth$suffix"
}
