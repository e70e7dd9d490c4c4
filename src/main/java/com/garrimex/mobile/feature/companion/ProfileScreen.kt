/*
 * Composable profile screen that hands all of its rendering to the account hub section.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.runtime.Composable

@Composable
fun ProfileScreen(
    profile: Profile,
    workspaceName: String = profile.displayName,
    appVersion: String = "",
    detailsPending: Boolean = false,
    onAction: (ProfileAction) -> Unit
) {
    // User actions flow back to the caller through onAction.
    AccountHubSection(profile, appVersion, detailsPending, onAction)
}
