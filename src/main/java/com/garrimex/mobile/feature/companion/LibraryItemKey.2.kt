package com.garrimex.mobile.feature.companion

// Maps a grid index to the key of the release at that index.
class LibraryItemKey(
    private val key: (ReleaseCard) -> Any,
    private val items: List<ReleaseCard>,
) : (Int) -> Any {
    /**
     * Index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
