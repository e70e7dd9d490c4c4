/*
 * Computes where a popup menu sits in the window. Its horizontal edge follows the anchor according
 * to layout direction, and both axes are clamped to stay a margin inside the window.
 */
package com.garrimex.mobile.feature.auth

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

// Places the menu below the anchor, flipping above it when it would overflow the window
internal class LanguageMenuPosition(
    private val anchorGap: Int,
    private val screenMargin: Int,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // In right-to-left layouts the popup's right edge lines up with the anchor's right edge.
        val anchoredX = if (layoutDirection == LayoutDirection.Ltr) {
            anchorBounds.left
        } else {
            anchorBounds.right - popupContentSize.width
        }
        // Raised to at least the margin so the clamp range stays valid; a popup wider than the
        // window is pinned to the left margin.
        val maxX = (windowSize.width - popupContentSize.width - screenMargin)
            .coerceAtLeast(screenMargin)
        val belowY = anchorBounds.bottom + anchorGap
        val aboveY = anchorBounds.top - anchorGap - popupContentSize.height
        val maxY = (windowSize.height - popupContentSize.height - screenMargin)
            .coerceAtLeast(screenMargin)
        // Example: window height 800, popup height 300 and margin 16 give maxY 484. Anchor bottom
        // 500 plus gap 8 is 508, so the menu flips above the anchor.
        val y = if (belowY > maxY) aboveY else belowY
        return IntOffset(
            x = anchoredX.coerceIn(screenMargin, maxX),
            y = y.coerceIn(screenMargin, maxY),
        )
    }
}
