/*
 * Draws one large-text portrait row by casting the list entry at the index to
 * ApprovedTermsPointCard and passing it with the font scale to LargeTextTermsPointCard; any other
 * entry type throws.
 */
package com.garrimex.mobile.feature.terms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.LargeTextPortraitTermsItem(
    items: List<Any?>,
    index: Int,
    fontScale: Float,
) {
    LargeTextTermsPointCard(
        card = items[index] as ApprovedTermsPointCard,
        fontScale = fontScale,
    )
}
