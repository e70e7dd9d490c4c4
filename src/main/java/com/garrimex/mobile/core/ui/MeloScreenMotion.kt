package com.garrimex.mobile.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * How an incoming screen enters: sliding forward or back, fading, or not moving at all.
 */
enum class MeloScreenMotion {
    Forward,
    Backward,
    Fade,
    None,
}

/**
 * A deeper presentation moves forward and a shallower one back. Another key at the same depth
 * fades, and the same presentation does not move.
 */
internal fun meloScreenMotion(
    previous: MeloScreenPresentation,
    next: MeloScreenPresentation,
): MeloScreenMotion = when {
    previous == next -> MeloScreenMotion.None
    next.depth > previous.depth -> MeloScreenMotion.Forward
    next.depth < previous.depth -> MeloScreenMotion.Backward
    else -> MeloScreenMotion.Fade
}

@Composable
fun Modifier.meloScreenMotion(
    presentation: MeloScreenPresentation,
    reduceMotion: Boolean,
): Modifier {
    // The first presentation is compared with itself, so the screen does not animate on entry.
    val previous = remember { PresentedScreen(presentation) }
    val motion = remember(presentation) { meloScreenMotion(previous.value, presentation) }
    // Updated after commit, so the next presentation is compared with this one.
    SideEffect { previous.value = presentation }
    return incomingScreenMotion(presentation, previous, true, motion, reduceMotion)
}
