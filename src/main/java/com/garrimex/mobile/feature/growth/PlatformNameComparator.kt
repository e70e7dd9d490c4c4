/*
 * Orders platform rates by platform name without regard to letter case.
 */
package com.garrimex.mobile.feature.growth

private class PlatformNameComparator : Comparator<PlatformRate> {
    override fun compare(first: PlatformRate, second: PlatformRate): Int {
        // Lowercasing both keys makes "Abc" and "abc" compare equal (0) and puts "b" after "A".
        val firstKey = first.platform.lowercase()
        val secondKey = second.platform.lowercase()
        return compareValues(firstKey, secondKey)
    }
}
