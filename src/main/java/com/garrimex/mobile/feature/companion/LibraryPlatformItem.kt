/*
 * Draws one removable platform chip in a lazy list, with the platform's name followed by a close
 * icon inside a rounded, tinted outline. Tapping anywhere on the row sends a PlatformToggled event
 * for that platform through a remembered PlatformToggleAction. The localized click label describes
 * the removal for accessibility services.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.ui.MeloStrings

@Composable
fun LazyItemScope.LibraryPlatformItem(
    items: List<LibraryPlatform>,
    index: Int,
    onEvent: (LibraryEvent) -> Unit,
    copy: MeloStrings,
    localized: (MeloStrings, String, String) -> String,
) {
    // Reads the list by position, so index must fall inside items or this throws.
    val platform = items[index]
    // Click label chosen between the English and Burmese variants
    val removeLabel = localized(
        copy,
        "Remove " + platform.name,
        platform.name + " \u1016\u101a\u103a\u101b\u1014\u103a",
    )
    // Keyed on onEvent and platform, so the same action object is reused across recompositions
    // until either one changes. This avoids creating a new lambda on every recomposition.
    val onToggle = remember(onEvent, platform) { PlatformToggleAction(onEvent, platform) }
    // The fill and the border use the same 12dp shape, with the primary colour at 12% and 32%
    // alpha. Padding is applied after clickable, so the touch target includes the padding.
    Row(
        modifier = Modifier
            .height(32.dp)
            .background(
                MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
                RoundedCornerShape(12.dp),
            )
            .border(
                1.dp,
                MaterialTheme.colorScheme.primary.copy(alpha = 0.32f),
                RoundedCornerShape(12.dp),
            )
            .clickable(onClickLabel = removeLabel, role = Role.Button, onClick = onToggle)
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = platform.name,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodyLarge,
        )
        // The icon has no content description, because the row's click label already carries the
        // removal wording.
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }
}
