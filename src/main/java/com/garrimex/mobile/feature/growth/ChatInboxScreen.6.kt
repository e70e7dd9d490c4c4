package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ReportProblem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.LocalMeloStrings
import kotlin.time.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

@Composable
fun ChatStatus(status: String?) {
    // A null status renders nothing at all.
    if (status == null) return
    // "closed" and any unrecognised status share the same muted color.
    val color = when (status) {
        "open" -> MaterialTheme.colorScheme.primary
        "waiting" -> Color(0xFFFF9F43)
        "resolved" -> DarkStudioPalette.Success
        "closed" -> MaterialTheme.colorScheme.onSurfaceVariant
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    // The background is the status color at 12% alpha, while the label uses it at full strength.
    Surface(shape = CircleShape, color = color.copy(alpha = 0.12f)) {
        // Only the first character is uppercased, so "waiting" becomes "Waiting" and an empty
        // status stays empty.
        val statusLabel = status.replaceFirstChar { char -> char.uppercase() }
        Text(statusLabel, modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = color, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
fun chatTime(value: String): String {
    val timeZone = TimeZone.currentSystemDefault()
    // Today is taken in the same system zone that is passed along, so both dates are compared in
    // one zone.
    val today = Clock.System.now().toLocalDateTime(timeZone).date.toString()
    val strings = LocalMeloStrings.current
    return supportMessageTimeLabel(value, today, timeZone, strings.locale)
}

/**
 * When my is true, one fixed suffix is used for every count. Otherwise only exactly 1 takes the
 * singular, so 0 gives "0 conversations".
 */
fun conversationCount(count: Int, my: Boolean) = if (my) "$count စကားဝိုင်းများ" else "$count ${if (count == 1) "conversation" else "conversations"}"

@Composable
private fun ChatFilterChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    glyph: String? = null,
    trailing: Boolean = false,
) {
    // The minimum height keeps the chip at least 48dp tall whatever its label size.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        modifier = modifier.heightIn(min = 48.dp),
        leadingIcon = glyph?.let {
            {
                ChatGlyph(
                    value = it,
                    modifier = Modifier.size(16.dp),
                    tint = if (selected) Color(0xFFF0B925) else Color(0xFFC9CCD3),
                )
            }
        },
        trailingIcon = if (trailing) {
            { Icon(Icons.Default.ReportProblem, null, tint = Color(0xFFFFA726), modifier = Modifier.size(16.dp)) }
        } else null,
        shape = CircleShape,
        colors = FilterChipDefaults.filterChipColors(
            containerColor = Color.White.copy(alpha = 0.06f),
            labelColor = Color(0xFFC9CCD3),
            selectedContainerColor = Color(0xFFD69E04).copy(alpha = 0.12f),
            selectedLabelColor = Color(0xFFF0B925)
        ),
        border = BorderStroke(1.dp, if (selected) Color(0xFFD69E04).copy(alpha = 0.4f) else Color.White.copy(alpha = 0.2f)),
    )
}
