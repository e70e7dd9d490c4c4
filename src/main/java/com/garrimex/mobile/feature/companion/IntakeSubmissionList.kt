/*
 * Adds a submitted-requests section to a lazy grid and draws each submission as a tappable card.
 * The extension filters the list state's items by a trimmed search string. It then emits a heading
 * and one full-width row per matching item, keyed by publicId. Depending on the loading, error and
 * paging flags, it also adds a skeleton, a no-match notice, an error notice with retry, or a
 * load-more button. Taps go back out through onReceipt, onRetry and onMore.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.MeloGlassSurface
import com.garrimex.mobile.core.ui.GarriMexProblemNotice
import com.garrimex.mobile.core.ui.GarriMexRetryButton
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.feature.releaseintake.IntakeStrings
import com.garrimex.mobile.feature.releaseintake.IntakeSubmission
import com.garrimex.mobile.feature.releaseintake.IntakeSubmissionArtist
import com.garrimex.mobile.feature.releaseintake.IntakeSubmissionList

/**
 * Every emitted item spans maxLineSpan, so the section fills whole grid rows whatever the column
 * count. Item keys are fixed strings or publicIds, so publicIds must be unique and must not equal
 * those fixed keys.
 */
fun LazyGridScope.intakeSubmissionItems(
    state: IntakeSubmissionList,
    search: String,
    onReceipt: (String) -> Unit,
    onRetry: () -> Unit,
    onMore: () -> Unit
) {
    // Nothing is emitted, not even the heading, unless suppressFirstRelease is true.
    if (!state.suppressFirstRelease) return
    // Trimming makes a search of only spaces count as empty, so it shows every item; for example "
    // live " still matches a title containing "Live".
    val query = search.trim()
    // Match the query against the title or any artist name in either language
    val shown = state.items.filter { item ->
        query.isEmpty() || item.title.contains(query, ignoreCase = true) || item.artists.any {
            it.nameEn.contains(query, ignoreCase = true) || it.nameMm.contains(query, ignoreCase = true)
        }
    }
    item(key = "intake-submissions-heading", span = { GridItemSpan(maxLineSpan) }) {
        submittedRequestsItem()
    }
    items(shown, key = { it.publicId }, span = { GridItemSpan(maxLineSpan) }) { item ->
        val openReceipt = remember(onReceipt, item) { { onReceipt(item.publicId) } }
        IntakeSubmissionRow(item, openReceipt)
    }
    // The skeleton shows only while loading with nothing loaded yet; a reload over existing items
    // keeps those items on screen with no skeleton.
    if (state.loading && state.items.isEmpty()) {
        item(key = "intake-submissions-loading", span = { GridItemSpan(maxLineSpan) }) {
            skeletonRegionItem()
        }
    }
    // The no-match notice needs loaded items that the query filtered out; an empty list shows
    // nothing here.
    if (shown.isEmpty() && state.items.isNotEmpty()) {
        item(key = "intake-submissions-no-match", span = { GridItemSpan(maxLineSpan) }) {
            emptyStateItem()
        }
    }
    if (state.error != null) {
        item(key = "intake-submissions-error", span = { GridItemSpan(maxLineSpan) }) {
            val strings = IntakeStrings(LocalMeloStrings.current.locale == "my")
            Column {
                GarriMexProblemNotice(strings.text(
                    "Submitted requests could not be loaded.",
                    "ပေးပို့ထားသော တောင်းဆိုမှုများ မရရှိပါ။"
                ))
                GarriMexRetryButton(strings.text(
                    "Retry requests",
                    "တောင်းဆိုမှုများ ပြန်ရယူမည်"
                ), onRetry)
            }
        }
        // Returning here drops the load-more button while the error is shown, so retry is the only
        // action offered.
        return
    }
    if (state.hasNextPage) {
        item(key = "intake-submissions-more", span = { GridItemSpan(maxLineSpan) }) {
            val strings = IntakeStrings(LocalMeloStrings.current.locale == "my")
            // The button is disabled while either load runs, so taps during a load do not call
            // onMore.
            TextButton(
                onClick = onMore,
                modifier = Modifier.heightIn(min = 48.dp),
                enabled = !state.loading && !state.loadingMore
            ) { Text(strings.text(
                if (state.loadingMore) "Loading requests…" else "More submitted requests",
                if (state.loadingMore) "တောင်းဆိုမှုများ ရယူနေသည်…" else "နောက်ထပ် တောင်းဆိုမှုများ"
            )) }
        }
    }
}

@Composable
private fun IntakeSubmissionRow(submission: IntakeSubmission, onClick: () -> Unit) {
    val myanmar = LocalMeloStrings.current.locale == "my"
    val strings = IntakeStrings(myanmar)
    MeloGlassSurface(
        Modifier.fillMaxWidth().testTag("intake-submission-${submission.publicId}")
            .clickable(role = Role.Button, onClick = onClick),
        shape = RoundedCornerShape(20.dp)
    ) {
        Column(
            Modifier.fillMaxWidth().heightIn(min = 48.dp).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            Text(submission.title, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Uses the name for the current locale and falls back to the other language when it is
            // blank; the lambda is remembered per locale flag.
            val artist = remember(myanmar) { { item: IntakeSubmissionArtist ->
                if (myanmar) item.nameMm.ifBlank { item.nameEn } else item.nameEn.ifBlank { item.nameMm }
            } }
            // Blank parts are dropped before joining, so a submission with no artists and
            // releaseType "Single" shows just "Single", with no leading separator.
            Text(
                listOf(submission.artists.joinToString(" · ", transform = artist), submission.releaseType)
                    .filter(String::isNotBlank).joinToString(" · "),
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
                maxLines = 2, overflow = TextOverflow.Ellipsis
            )
            // Only these three exact status codes get a specific label; any other value falls to
            // the unavailable text.
            val status = when (submission.status) {
                "submitted" -> strings.text("Submitted", "ပေးပို့ပြီး")
                "reviewed" -> strings.text("Metadata reviewed", "အချက်အလက် စစ်ဆေးပြီးပါပြီ")
                "changes_requested" -> strings.text("Changes requested", "ပြင်ဆင်ရန် တောင်းဆိုထားသည်")
                else -> strings.text("Review status unavailable", "စစ်ဆေးမှု အခြေအနေ မရရှိပါ")
            }
            Text(status, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
            Text(strings.text("View receipt", "ပေးပို့မှုမှတ်တမ်း ကြည့်မည်"), style = MaterialTheme.typography.labelMedium)
        }
    }
}
