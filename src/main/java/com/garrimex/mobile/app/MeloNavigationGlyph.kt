/*
 * Maps each top-level destination to a rounded Material icon and draws it tinted with the caller's
 * color at a 22 dp size.
 */
package com.garrimex.mobile.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.Album
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.size

/**
 * The navigation glyph of a top-level destination. The label beside or under it carries the
 * meaning, so the glyph is not announced.
 */
@Composable
internal fun MeloNavigationGlyph(
    destination: StudioTopLevelDestination,
    color: Color,
    modifier: Modifier = Modifier,
) {
    // The glyph has no color of its own, so any state shown by color, such as selected versus
    // unselected, comes entirely from the color argument the caller passes.
    Icon(
        imageVector = when (destination) {
            // This when has no else branch, so it compiles only while every destination has an
            // icon, and adding a destination makes compilation fail here until it gets one.
            StudioTopLevelDestination.Overview -> Icons.Rounded.Home
            StudioTopLevelDestination.Releases -> Icons.Rounded.Album
            StudioTopLevelDestination.Studio -> Icons.Rounded.Mic
            StudioTopLevelDestination.Earnings -> Icons.Rounded.AccountBalanceWallet
            StudioTopLevelDestination.More -> Icons.Rounded.Person
        },
        contentDescription = null,
        modifier = modifier.size(22.dp),
        tint = color,
    )
}
