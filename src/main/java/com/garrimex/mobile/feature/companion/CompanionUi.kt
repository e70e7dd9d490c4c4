/*
 * Shared Compose building blocks for companion screens: a padded content column, a back row that
 * accessibility services treat as a button, text actions at least 48dp tall, paging controls and a
 * refresh-failure card. The paging and failure composables draw nothing when given null. They pick
 * Burmese or English text by comparing the current string locale with "my". Callers pass in data
 * and callbacks, and none of these composables keeps state of its own.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioPrimitiveSpec

@Composable
fun StudioContentColumn(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = StudioPrimitiveSpec.screenGutter, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(StudioPrimitiveSpec.contentSectionGap)
    ) {
        // Content is emitted straight into the column, so every top-level child it emits is
        // separated from the next by contentSectionGap.
        content()
    }
}

@Composable
fun StudioBackAction(label: String, description: String, onBack: () -> Unit) {
    // The whole row, arrow and label together, is one click target. The semantics block gives it
    // an explicit description and button role, and heightIn keeps it at least the spec's minimum
    // touch height.
    Row(
        modifier = Modifier
            .heightIn(min = StudioPrimitiveSpec.minimumTouchTarget)
            .clickable(onClick = onBack)
            .semantics {
                contentDescription = description
                role = Role.Button
            },
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("←", color = DarkStudioPalette.supportiveAccent, fontSize = 20.sp)
        Text(
            text = label,
            color = DarkStudioPalette.secondaryText,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

/**
 * Convenience overload that always passes enabled = true.
 */
@Composable
fun StudioTextAction(label: String, onClick: () -> Unit) {
    StudioTextAction(label = label, enabled = true, onClick = onClick)
}

@Composable
fun StudioTextAction(label: String, enabled: Boolean, onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        modifier = Modifier.heightIn(min = 48.dp),
        enabled = enabled
    ) { Text(label) }
}

@Composable
fun StudioPagingControls(page: PageMeta?, onPrevious: () -> Unit, onNext: () -> Unit) {
    // Without page metadata no controls are drawn at all, rather than two disabled buttons.
    if (page == null) return
    // Only the exact string "my" selects Burmese; any other locale value, including a
    // region-qualified one, gets English.
    val my = LocalMeloStrings.current.locale == "my"
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Previous is enabled only when currentPage is above 1, so on page 1 it is disabled. Next
        // follows hasNextPage directly rather than comparing against a page count.
        StudioTextAction(
            label = if (my) "ရှေ့စာမျက်နှာ" else "Previous page",
            enabled = page.currentPage > 1,
            onClick = onPrevious
        )
        StudioTextAction(
            label = if (my) "နောက်စာမျက်နှာ" else "Next page",
            enabled = page.hasNextPage,
            onClick = onNext
        )
    }
}

@Composable
fun StudioPagedFailureNotice(failure: CompanionFailure?, onRetry: () -> Unit) {
    // A null failure means no card. When a failure is present, the message is fixed text and none
    // of the failure's own details are shown.
    if (failure == null) return
    val my = LocalMeloStrings.current.locale == "my"
    StudioCard {
        Text(
            text = if (my) "ဤစာမျက်နှာကို ပြန်မရယူနိုင်ပါ။ လက်ရှိရလဒ်များကို ဆက်လက်ပြထားသည်။"
                   else "Could not refresh this page. Your current results are still shown.",
            style = MaterialTheme.typography.bodySmall
        )
        StudioTextAction(label = if (my) "ထပ်ကြိုးစားရန်" else "Retry", onClick = onRetry)
    }
}

@Composable
fun StudioSectionTitle(title: String, subtitle: String? = null) {
    // Title and subtitle are emitted as siblings with no wrapper, so the caller's parent layout
    // places them; the subtitle appears only when it is non-null.
    Text(title, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.headlineSmall)
    subtitle?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
}
