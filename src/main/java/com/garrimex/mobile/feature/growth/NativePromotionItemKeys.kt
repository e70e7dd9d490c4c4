/*
 * Maps a list index to the key of items[index].
 */
package com.garrimex.mobile.feature.growth

private class NativePromotionItemKeys(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
