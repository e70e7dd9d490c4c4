/*
 * Reads the item at each index, then gives it a null content type.
 */
package com.garrimex.mobile.feature.terms

private class ReadyTermsContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
