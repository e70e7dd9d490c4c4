/*
 * Turns a window snapshot and an intake step into a layout: a separating hinge yields fold-safe
 * panes, a vertical hinge strictly inside the window on the Tracks step yields the BookTracks
 * split, and otherwise width alone picks Wide or Compact. intakeContentPanes clips those panes to
 * a content size, and intakeDialogLayout first shifts the hinge into a sub-area through
 * intakeWindowAtOrigin.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

fun intakeAdaptiveLayout(
    window: IntakeWindowSnapshot,
    step: IntakeStep,
): IntakeAdaptiveLayout {
    // A hinge that is not separating is treated as no hinge, so it yields neither safe panes nor
    // BookTracks.
    val hinge = window.hinge?.takeIf { it.isSeparating }
    // A vertical fold splits the window into left and right panes, a horizontal one into top and bottom panes.
    val safePanes = hinge?.let { fold ->
        if (fold.bottom - fold.top > fold.right - fold.left) {
            listOfNotNull(
                (fold.left to 0f)?.let { (start, top) -> IntakePane(0f, top, start.coerceIn(0f, window.widthDp), window.heightDp) },
                (fold.right to 0f)?.let { (end, top) -> IntakePane(end.coerceIn(0f, window.widthDp), top, window.widthDp, window.heightDp) },
            )
        } else {
            listOfNotNull(
                (0f to fold.top)?.let { (start, end) -> IntakePane(start, 0f, window.widthDp, end.coerceIn(0f, window.heightDp)) },
                (0f to fold.bottom)?.let { (start, end) -> IntakePane(start, end.coerceIn(0f, window.heightDp), window.widthDp, window.heightDp) },
            )
        }
    }.orEmpty()
    // A vertical hinge touching either window edge fails these checks and falls through to the
    // width breakpoints.
    if (step == IntakeStep.Tracks && hinge != null && hinge.bottom - hinge.top > hinge.right - hinge.left &&
        hinge.left > 0f && hinge.right < window.widthDp
    ) {
        return IntakeAdaptiveLayout(
            mode = IntakeLayoutMode.BookTracks,
            window = window,
            showPeerNavigation = false,
            leftPane = IntakePane(0f, 0f, hinge.left.coerceIn(0f, window.widthDp), window.heightDp),
            rightPane = IntakePane(hinge.right.coerceIn(0f, window.widthDp), 0f, window.widthDp, window.heightDp),
            safePanes = safePanes,
        )
    }
    // Example: width 700 gives Wide but no peer navigation, which needs at least 840 and a window
    // that is not foldable.
    val mode = if (window.widthDp >= 600f) IntakeLayoutMode.Wide else IntakeLayoutMode.Compact
    return IntakeAdaptiveLayout(
        mode = mode,
        window = window,
        showPeerNavigation = window.widthDp >= 840f && !window.isFoldable,
        safePanes = safePanes,
    )
}

fun intakeContentPanes(
    layout: IntakeAdaptiveLayout,
    contentWidthDp: Float,
    contentHeightDp: Float,
): List<IntakePane> {
    // Clamping negative sizes to zero keeps each coerceIn range non-empty, since coerceIn throws
    // when its minimum exceeds its maximum.
    val width = contentWidthDp.coerceAtLeast(0f)
    val height = contentHeightDp.coerceAtLeast(0f)
    // Safe panes win; the left and right panes are only used when there are none, and with neither
    // the result is empty.
    return layout.safePanes.ifEmpty { listOfNotNull(layout.leftPane, layout.rightPane) }.map { pane ->
        IntakePane(
            left = pane.left.coerceIn(0f, width),
            top = pane.top.coerceIn(0f, height),
            right = pane.right.coerceIn(0f, width),
            bottom = pane.bottom.coerceIn(0f, height),
        )
    }
}

fun intakeWindowAtOrigin(
    window: IntakeWindowSnapshot,
    left: Float,
    top: Float,
    width: Float,
    height: Float,
): IntakeWindowSnapshot {
    // Without a hinge the window is returned unchanged.
    val hinge = window.hinge ?: return window
    // Shifts the hinge into the area's coordinates; a hinge at left 500 in an area starting at 100
    // becomes 400.
    val local = hinge.copy(
        left = hinge.left - left,
        top = hinge.top - top,
        right = hinge.right - left,
        bottom = hinge.bottom - top,
    )
    // Drop the hinge when it lies entirely outside the given area.
    val clipped = local.takeIf {
        // A hinge that only touches an edge, such as right equal to 0, is kept.
        it.right >= 0f && it.left <= width && it.bottom >= 0f && it.top <= height
    }
    return window.copy(hinge = clipped)
}

/**
 * Only the hinge is rebased, so the width breakpoints still read fullWindow's own widthDp.
 */
fun intakeDialogLayout(
    fullWindow: IntakeWindowSnapshot,
    step: IntakeStep,
    left: Float,
    top: Float,
    width: Float,
    height: Float,
): IntakeAdaptiveLayout = intakeAdaptiveLayout(
    window = intakeWindowAtOrigin(
        window = fullWindow,
        left = left,
        top = top,
        width = width,
        height = height,
    ),
    step = step,
)
