package com.garrimex.mobile.feature.terms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.GarriMexSpacing

// Bottom panel of the large-text portrait terms layout: the review hint, the consent row,
// the expandable full terms and the accept button.
@Composable
private fun LargeTextPortraitTermsContent(
    listState: LazyListState,
    scheme: ColorScheme,
    ready: TermsUiState.Ready,
    consentFocusRequester: FocusRequester,
    onAgreedChange: (Boolean) -> Unit,
    onLegalExpandedChange: (Boolean) -> Unit,
    onAccept: () -> Unit,
    reportTypes: List<TermsReportType>,
) {
    // Navigation bar padding keeps the accept button clear of the system bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = GarriMexSpacing.md, vertical = GarriMexSpacing.xs),
        verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xxs),
    ) {
        // The account item sits right after the report items in the list.
        val accountVisible = listState.layoutInfo.visibleItemsInfo.any { it.index == reportTypes.size }
        // Reading layoutInfo here makes the hint recompose as the list scrolls; it stays false
        // until the account item is actually laid out on screen.
        Text(
            text = if (accountVisible) "All three items reviewed" else "Scroll for reports and account",
            color = scheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 7.sp, lineHeight = 9.sp),
        )
        // Locked while submitting or refreshing the version, so the consent cannot change under a
        // pending request.
        TermsConsentRow(
            agreementCopy = ready.terms.agreementCopy,
            checked = ready.agreed,
            showValidation = ready.consentValidationVisible,
            enabled = !ready.submitting && !ready.refreshingVersion,
            consentFocusRequester = consentFocusRequester,
            onCheckedChange = onAgreedChange,
            modifier = Modifier.fillMaxWidth(),
            checkLabel = "I agree to the updated Terms.",
            textStyle = MaterialTheme.typography.labelMedium.copy(
                fontSize = 8.sp,
                lineHeight = 10.sp,
            ),
        )
        // The 48dp minimum keeps a usable touch target even with the 8sp label.
        TextButton(
            onClick = { onLegalExpandedChange(!ready.legalExpanded) },
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .heightIn(min = 48.dp),
        ) {
            Text(
                if (ready.legalExpanded) "Hide the full terms" else "Read the full terms",
                style = MaterialTheme.typography.labelMedium.copy(fontSize = 8.sp, lineHeight = 10.sp),
            )
        }
        if (ready.legalExpanded) {
            // This state lives only while the terms are expanded, so collapsing and reopening
            // starts again at the top.
            val legalScroll = rememberScrollState()
            // The height cap with its own scroll keeps a long body from growing the panel without
            // bound, so the accept button keeps its place below it.
            Text(
                ready.terms.legalBody,
                modifier = Modifier
                    .heightIn(max = 112.dp)
                    .verticalScroll(legalScroll),
                color = scheme.onSurface,
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 8.sp, lineHeight = 11.sp),
            )
        }
        // Needs acceptEnabled plus the same busy flags that lock the consent row.
        Button(
            onClick = onAccept,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp),
            enabled = ready.acceptEnabled && !ready.submitting && !ready.refreshingVersion,
            shape = RoundedCornerShape(14.dp),
            content = { Text("Accept and continue") },
        )
    }
}
