/*
 * Builds dialog properties that drop the platform default width and let content extend behind
 * system bars.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.ui.window.DialogProperties

internal fun supportDialogProperties(): DialogProperties = DialogProperties(
    usePlatformDefaultWidth = false, decorFitsSystemWindows = false
)
