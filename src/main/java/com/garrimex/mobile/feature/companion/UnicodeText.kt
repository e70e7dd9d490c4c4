/*
 * Counts Unicode code points in a string, not UTF-16 chars.
 */
package com.garrimex.mobile.feature.companion

fun String.unicodeCodepointCount(): Int {
    var index = 0
    var count = 0

    while (index < length) {
        // A valid surrogate pair counts once, and a lone surrogate also counts once, so an emoji
        // plus "a" (length 3) gives 2.
        val highSurrogateStartsPair =
            this[index].isHighSurrogate() && index + 1 < length && this[index + 1].isLowSurrogate()
        index += if (highSurrogateStartsPair) 2 else 1
        count += 1
    }

    return count
}
