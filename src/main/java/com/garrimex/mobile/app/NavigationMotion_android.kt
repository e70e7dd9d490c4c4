/*
 * Compose modifier that remembers the last navigation presentation for each owner and animates the
 * incoming screen with the motion derived from it.
 */
package com.garrimex.mobile.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.garrimex.mobile.core.ui.incomingScreenMotion

@Composable
internal fun Modifier.nativeNavigationMotion(
    presentation: NavigationPresentation,
    ownerIdentity: Pair<String, Long>?,
    reduceMotion: Boolean,
): Modifier {
    val previous = remember(ownerIdentity) { PresentedNavigation(presentation) }
    val motion = remember(ownerIdentity, presentation) {
        navigationMotion(previous.value, presentation)
    }
    // This runs after composition is applied, so the motion computed above still compares against
    // the old presentation.
    SideEffect { previous.value = presentation }
    return incomingScreenMotion(presentation, ownerIdentity, ownerIdentity != null, motion, reduceMotion)
}
