/*
 * Turns an element-based contentType lambda into an index-based one by looking up items[index].
 */
package com.garrimex.mobile.feature.growth

private class NativePromotionItemContentTypes(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int) = contentType(items[index])
}
