/*
 * Draws a 24 dp right chevron tinted with the theme's onSurfaceVariant color. A null content
 * description marks it as decorative, so accessibility services skip it.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun StudioNavigationChevron(modifier: Modifier = Modifier) {
    Icon(
        Icons.Default.ChevronRight,
        contentDescription = null,
        modifier = modifier.size(24.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
