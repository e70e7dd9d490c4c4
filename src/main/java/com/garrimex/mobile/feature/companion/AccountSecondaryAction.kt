package com.garrimex.mobile.feature.companion

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garrimex.mobile.core.ui.StudioSecondaryAction

/** The quieter action of an account sheet, such as Cancel beside the confirm button. */
@Composable
internal fun AccountSecondaryAction(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    StudioSecondaryAction(
        label = text,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
    )
}
