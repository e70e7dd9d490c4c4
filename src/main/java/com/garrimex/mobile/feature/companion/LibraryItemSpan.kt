/*
 * Adapts a per-release span function to the grid's index-based span callback: it looks up the
 * release at the index and passes the scope through unchanged.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class LibraryItemSpan(
    private val span: LazyGridItemSpanScope.(ReleaseCard) -> GridItemSpan,
    private val items: List<ReleaseCard>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
