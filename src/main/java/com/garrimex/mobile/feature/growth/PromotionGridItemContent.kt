/*
 * Renders one lazy-grid cell. It looks up the promotion summary by index, wraps it in a clickable
 * StudioCard tagged with the summary id, and fills the card with promotionCardContent.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.MeloStrings
import com.garrimex.mobile.core.ui.StudioCard

internal class PromotionGridItemContent(
    private val items: List<PromotionSummary>,
    private val open: (PromotionSummary) -> Unit,
    private val strings: MeloStrings,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index has to be inside items, because an out-of-range index throws here.
        val summary = items[index]
        // The click action is keyed on open and summary, so the same lambda is kept across
        // recompositions and rebuilt only when either of them changes.
        val action = remember(open, summary) { promotionClickAction(open, summary) }
        StudioCard(
            Modifier
                .clickable(role = Role.Button, onClick = action)
                .testTag("muziclink-${summary.id}"),
            PaddingValues(horizontal = 12.dp, vertical = 12.dp),
        ) { promotionCardContent(summary, strings) }
    }
}
