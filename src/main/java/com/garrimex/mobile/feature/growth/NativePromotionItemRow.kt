/*
 * Composable row for one promotion in a list. It shows rounded 52dp artwork from the first
 * destination cover, a title limited to two lines, a secondary line joining the artist with a
 * status, and a trailing chevron. The status text depends on availability and destination count,
 * and uses separate strings when copy.locale is "my".
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.ui.MeloStrings
import com.garrimex.mobile.core.ui.MeloText
import com.garrimex.mobile.core.ui.StudioPrimitiveSpec
import com.garrimex.mobile.feature.studio.ManagedArtwork

private class NativePromotionItemRow(
    private val item: PromotionSummary,
    private val copy: MeloStrings,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The Surface's rounded shape clips the artwork corners to
            // StudioPrimitiveSpec.artworkRadius.
            Surface(
                shape = RoundedCornerShape(StudioPrimitiveSpec.artworkRadius),
            ) {
                ManagedArtwork(
                    item.destinationCovers.firstOrNull(),
                    Modifier.size(52.dp),
                )
            }
            // weight(1f) gives the text column the space left after the fixed-size artwork and the
            // chevron, so a long title ellipsizes instead of pushing the chevron out of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = item.title,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium,
                )
                // The branches are checked in order, so a removed item shows the Unavailable text
                // even if it has destinations. An item that is not removed and has zero
                // destinations gets a setting-up message; otherwise the count is shown. For
                // example, in a locale other than "my", a count of 1 gives "1 platform" and 3
                // gives "3 platforms".
                val status = when {
                    item.availability == "removed" ->
                        copy.get(MeloText.Unavailable)
                    // Zero destinations has its own message in both locales, so the count texts
                    // below never show 0.
                    item.destinationCount == 0 ->
                        if (copy.locale == "my") "ပြင်ဆင်နေသည်" else "Setting up"
                    // The "my" locale formats the number through copy.count and has no singular or
                    // plural split.
                    copy.locale == "my" ->
                        "ပလက်ဖောင်း ${copy.count(item.destinationCount)} ခု"
                    else ->
                        "${item.destinationCount} ${
                            if (item.destinationCount == 1) "platform" else "platforms"
                        }"
                }
                // Joins the artist and status with a middle dot, for example "<artist> · 2
                // platforms".
                Text(
                    text = "${item.artist} · $status",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // A null contentDescription marks the chevron as decorative, so accessibility services
            // skip it.
            Icon(
                imageVector = Icons.Default.ChevronRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
