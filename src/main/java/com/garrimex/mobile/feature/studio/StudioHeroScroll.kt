/*
 * Moves the hero pager to a page: it jumps instantly under reduced motion and animates otherwise.
 */
package com.garrimex.mobile.feature.studio

import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToHeroPhoto(reducedMotion: Boolean, pager: PagerState, index: Int) {
    if (reducedMotion) {
        pager.scrollToPage(index)
    } else {
        pager.animateScrollToPage(index)
    }
}
