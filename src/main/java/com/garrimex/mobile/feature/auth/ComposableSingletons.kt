/*
 * Holds one reusable composable lambda that passes its modifier and reduced-motion flag unchanged
 * to MeloWelcomePoster.
 */
package com.garrimex.mobile.feature.auth

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object ComposableSingletons {
    val lambda1393896613: @Composable (Modifier, Boolean) -> Unit =
        { modifier, reducedMotion ->
            MeloWelcomePoster(
                modifier,
                reducedMotion,
            )
        }
}
