/*
 * Gives every list index a null content type, reading the item first so an out-of-range index
 * throws.
 */
package com.garrimex.mobile.feature.terms

private class LargeTextPortraitTermsContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
