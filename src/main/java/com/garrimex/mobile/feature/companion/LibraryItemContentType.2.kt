/*
 * Resolves a grid index to the content type of the release at that index.
 */
package com.garrimex.mobile.feature.companion

class LibraryItemContentType(
    private val contentType: (ReleaseCard) -> Any?,
    private val items: List<ReleaseCard>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
