/*
 * Draws one approved point card at full width inside an animated-visibility scope by handing it to
 * StudioTermsPointCard, so the card can take part in an enter or exit animation.
 */
package com.garrimex.mobile.feature.terms

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
private fun AnimatedVisibilityScope.ReadyTermsCardContent(
    card: ApprovedTermsPointCard,
) {
    StudioTermsPointCard(
        card = card,
        modifier = Modifier.fillMaxWidth(),
    )
}
