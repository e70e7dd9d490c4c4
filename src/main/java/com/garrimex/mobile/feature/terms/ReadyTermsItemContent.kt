/*
 * Renders one terms point card as full-width content of a lazy list item. With reduced motion the
 * card shows at once. Otherwise it fades and slides in once the shared visibleCards counter is
 * greater than its index, so raising that counter reveals cards in index order.
 */
package com.garrimex.mobile.feature.terms

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier

@Composable
internal fun ColumnScope.ReadyTermsItemContent(
    scope: LazyItemScope,
    index: Int,
    card: ApprovedTermsPointCard,
    reduceMotion: Boolean,
    visibleCards: MutableIntState,
) {
    // Reduced motion skips AnimatedVisibility, so the card is shown whatever the value of
    // visibleCards.
    if (reduceMotion) {
        StudioTermsPointCard(card = card, modifier = Modifier.fillMaxWidth())
        return
    }
    // Example: the card at index 2 appears once visibleCards.intValue reaches 3. A 400px-tall card
    // starts 100px (a quarter of its height) lower and slides up while fading in over 160 ms.
    AnimatedVisibility(
        visible = index < visibleCards.intValue,
        enter = fadeIn(animationSpec = tween(durationMillis = 160)) +
            slideInVertically(
                animationSpec = tween(durationMillis = 160),
                initialOffsetY = { fullHeight -> fullHeight / 4 },
            ),
    ) {
        StudioTermsPointCard(card = card, modifier = Modifier.fillMaxWidth())
    }
}
