/*
 * Lays out one notification as a row: an 8dp dot, a column with title and body, and a relative
 * timestamp. The read state changes the dot and the title weight. The caller passes now, so every
 * row in a list can share one reference time, and notificationRelativeTime turns createdAt and now
 * into the label.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.DarkStudioPalette
import kotlin.time.Instant

/**
 * One inbox row: an unread dot, title, body and the time relative to [now]. The whole row is one
 * tap target that calls [onClick].
 */
@Composable
internal fun ActionNotificationItem(
    notification: Notification,
    now: Instant,
    onClick: () -> Unit,
) {
    // The test tag carries the notification id, for example notification:42, so a test can find
    // one row. The padding comes after clickable, so the ripple covers the padded area too.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp)
            .testTag("notification:${notification.id}"),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A read notification keeps a transparent dot of the same size, so titles line up whether
        // a row is read or not. The 6dp top offset moves the dot down, because the row aligns its
        // children to the top.
        Box(
            Modifier
                .padding(top = 6.dp)
                .size(8.dp)
                .background(if (notification.read) Color.Transparent else DarkStudioPalette.primaryAction, CircleShape),
        )
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Unread titles are semibold. The title is cut at two lines and the body below at
            // three, each with an ellipsis.
            Text(
                notification.title,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = if (notification.read) FontWeight.Normal else FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                notification.body,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The time has no weight, so it keeps its natural width and the text column narrows around
        // it.
        Text(
            notificationRelativeTime(notification.createdAt, now),
            style = MaterialTheme.typography.labelSmall,
            color = DarkStudioPalette.mutedLabel,
        )
    }
}
