/*
 * Wraps one page of items together with the cursor for the next page.
 */
package com.garrimex.mobile.feature.growth

/** Cursor-paged list wrapper. */
data class CursorPage<T>(
    val items: List<T>,
    val nextCursor: String?,
) {
    /**
     * Puts older items first, drops any later item whose id was already seen, and keeps the older
     * page's cursor; ids [a,b] older plus [b,c] give [a,b,c].
     */
    fun mergeOlder(older: CursorPage<T>, id: (T) -> String): CursorPage<T> {
        val seen = HashSet<String>()
        val merged = (older.items + items).filter { seen.add(id(it)) }
        return CursorPage(merged, older.nextCursor)
    }
}
