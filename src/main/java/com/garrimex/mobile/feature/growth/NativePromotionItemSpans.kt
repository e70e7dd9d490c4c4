/*
 * Turns an element-based span lambda into the index-based form a lazy grid uses, passing the scope
 * and items[index] through.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class NativePromotionItemSpans(
    private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    private val items: List<Any>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int) =
        span(scope, items[index])
}
