/*
 * Turns a key function of index and item into one of index alone by fetching the item from the
 * list.
 */
package com.garrimex.mobile.feature.terms

private class LargeTextPortraitTermsKeyLambda(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
