/*
 * Renders one ranking as a full-width row, with a text column on the left holding the name and an
 * optional meta line, and an optional formatted revenue label on the right. Each optional part is
 * left out entirely when its value is null, so the row shows only what the ranking carries.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.garrimex.mobile.core.format.MoneyFormatter
import com.garrimex.mobile.core.model.Ranking

@Composable
fun TopTrackItem(
    ranking: Ranking,
    modifier: Modifier = Modifier
) {
    // Vertical centring keeps the single-line revenue label level with the middle of a two-line
    // name and meta block.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = GarriMexSpacing.xs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm)
    ) {
        // Weight 1f gives this column all the width left after the revenue text is measured, so
        // the revenue sits at the right edge and a long name wraps rather than crowding it.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = ranking.name,
                style = MaterialTheme.typography.bodyLarge
            )
            ranking.meta?.let { meta ->
                Text(
                    text = meta,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }

        // Revenue is formatted through MoneyFormatter; when it is null no label is placed and the
        // text column spans the whole row.
        ranking.revenue?.let { revenue ->
            Text(
                text = MoneyFormatter.format(revenue),
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}
