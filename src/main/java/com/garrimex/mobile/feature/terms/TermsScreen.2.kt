package com.garrimex.mobile.feature.terms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.format.DateFormatter
import com.garrimex.mobile.core.ui.GarriMexPrimaryButton
import com.garrimex.mobile.core.ui.GarriMexProblemNotice
import com.garrimex.mobile.core.ui.GarriMexRetryButton
import com.garrimex.mobile.core.ui.GarriMexSpacing

// Lazy list content for the ready terms state.
private fun LazyListScope.readyTermsItems(
    ready: TermsUiState.Ready,
    showInlineConsent: Boolean,
    showInlineVersion: Boolean,
    splitEvidence: Boolean,
    fontScale: Float,
    displayedPoints: List<ApprovedTermsPointCard>,
    showFullTermsAction: Boolean,
    requiredConsentFocus: FocusRequester,
    onAgreedChange: (Boolean) -> Unit,
    onAccept: () -> Unit,
    compact: Boolean,
    scope: ColumnScope,
    expandedPoint: MutableIntState,
    onToggleLegal: (Boolean) -> Unit,
    onRetry: () -> Unit
) {
    // Keying on the version gives each terms version fresh item slots, so state remembered inside
    // these items is dropped when the version changes.
    item(key = "terms-context:${ready.terms.version}") {
        if (splitEvidence) {
            Column(verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.md),
                    verticalAlignment = Alignment.Top
                ) {
                    // The weights total 3.0, so the text column takes 1.55/3.0 of the row width
                    // left after the md gap; with 300dp left that is 155dp here and 145dp for
                    // consent.
                    Column(
                        modifier = Modifier.weight(1.55f),
                        verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs)
                    ) {
                        Text(ready.terms.heading, style = MaterialTheme.typography.titleMedium)
                        Text(ready.terms.summary, style = MaterialTheme.typography.bodySmall)
                    }
                    Column(
                        modifier = Modifier.weight(1.45f),
                        verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs)
                    ) {
                        // Disabled while submitting or refreshing the version, so the checkbox
                        // cannot change under a request in flight.
                        TermsConsentRow(
                            text = ready.terms.agreementCopy,
                            checked = ready.agreed,
                            showError = ready.consentValidationVisible,
                            enabled = !ready.submitting && !ready.refreshingVersion,
                            targetFocus = requiredConsentFocus,
                            onCheckedChange = onAgreedChange,
                            modifier = Modifier.fillMaxWidth()
                        )
                        GarriMexPrimaryButton(
                            text = "Accept and continue",
                            onClick = onAccept,
                            enabled = ready.acceptEnabled,
                            loading = ready.submitting || ready.refreshingVersion,
                            compact = compact
                        )
                    }
                }
            }
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "Before you continue",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onBackground,
                        fontWeight = FontWeight.ExtraBold
                    )
                    Text(
                        approvedTermsVisualVersion(ready.terms.version),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
                Text(
                    termsPointHeading(displayedPoints.size),
                    style = MaterialTheme.typography.headlineSmall,
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.ExtraBold
                )
                Text(
                    ready.terms.summary,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
    // The split layout already puts a consent row in the context item, and this one shares the
    // same focus requester, so the two flags are expected not to both show it.
    if (showInlineConsent) {
        item(key = "terms-consent-inline:${ready.terms.version}") {
            TermsConsentRow(
                text = ready.terms.agreementCopy,
                checked = ready.agreed,
                showError = ready.consentValidationVisible,
                enabled = !ready.submitting && !ready.refreshingVersion,
                targetFocus = requiredConsentFocus,
                onCheckedChange = onAgreedChange,
                modifier = Modifier.fillMaxWidth()
            )
        }
        // The version line appears only together with the inline consent row, never on its own.
        if (showInlineVersion) {
            item(key = "terms-version-inline:${ready.terms.version}") {
                Text(
                    "Version ${ready.terms.version} \u00b7 Effective ${DateFormatter.format(ready.terms.effectiveOn)}",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
    // At a font scale above 1.3, or in the split layout, each card becomes its own lazy item
    // instead of one grid item, so long cards scroll on their own.
    if (splitEvidence || fontScale > 1.3f) {
        itemsIndexed(
            displayedPoints,
            key = { index, _ -> "${ready.terms.version}:policy:$index" }
        ) { index, card ->
            policyCardItem(index, card, compact, scope, expandedPoint)
        }
    } else {
        item(key = "terms-studio-cards:${ready.terms.version}") {
            StudioTermsPointGrid(displayedPoints)
        }
    }
    if (splitEvidence) {
        // Adds 224dp of trailing space in the split layout only.
        item(key = "terms-legal-viewport-buffer:${ready.terms.version}") {
            Spacer(Modifier.height(224.dp))
        }
    }

    if (showFullTermsAction) {
        item(key = "terms-legal:${ready.terms.version}") {
            Column(verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs)) {
                // Keyed on ready because the lambda reads ready.legalExpanded; without that key it
                // would keep flipping a stale value.
                val toggleLegal = remember(onToggleLegal, ready) { { onToggleLegal(!ready.legalExpanded) } }
                TextButton(
                    onClick = toggleLegal,
                    modifier = Modifier.heightIn(min = 48.dp)
                ) {
                    Text(
                        if (ready.legalExpanded) {
                            "Hide the full terms"
                        } else {
                            "Read the full terms"
                        }
                    )
                }
                if (ready.legalExpanded) {
                    Text(
                        ready.terms.legalBody,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }

    ready.versionChangeNotice?.let { notice ->
        item(key = "terms-version-notice") {
            readyTermsVersionNotice(
                notice = notice,
                ready = ready
            )
        }
    }

    ready.problem?.let { problem ->
        item(key = "terms-problem") {
            GarriMexProblemNotice(
                if (problem == TermsProblem.Network) {
                    "Check your connection and try again."
                } else {
                    "The terms request could not be completed."
                },
                requestId = ready.requestId
            )
            // The reload action shows only when a version refresh is required and none is running;
            // other problems show only the notice.
            if (ready.versionRefreshRequired && !ready.refreshingVersion) {
                GarriMexRetryButton(
                    text = "Reload current terms",
                    onClick = onRetry
                )
            }
        }
    }
}

@Composable
private fun LazyItemScope.readyTermsVersionNotice(
    notice: String,
    ready: TermsUiState.Ready
) {
    Surface(
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.tertiaryContainer,
        contentColor = MaterialTheme.colorScheme.onTertiaryContainer
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(GarriMexSpacing.md),
            horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The text beside the icon carries the meaning, so the icon is not announced.
            Icon(Icons.Default.Info, contentDescription = null)
            Text(
                text = if (ready.acceptEnabled) {
                    "$notice. Review and accept the new version above to continue."
                } else {
                    "$notice. Accepting this notice does not accept the changed terms; the terms review stays blocked until the newer version is shown here. Reload current terms to continue."
                },
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
