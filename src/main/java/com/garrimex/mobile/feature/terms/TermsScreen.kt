/*
 * Renders the terms-acceptance screen in Jetpack Compose, switching on TermsUiState between a
 * loading skeleton, a failure notice with retry, and the ready terms. For the ready state,
 * readyTermsContent reads the available box size and the text scale, then picks a layout.
 * Landscape gets a split header with consent beside the summary. Large text in portrait gets a
 * scrolling list over a fixed bottom panel. Otherwise a list sits above a pinned consent row,
 * full-terms toggle and accept button. Policy point strings become titled, glyph-tagged cards by
 * keyword matching, and a reveal shows them one at a time unless motion is reduced or the reveal
 * was already consumed. Agreement, legal expansion, scroll position and acceptance leave through
 * callbacks, and only the expanded card, the reveal count and the last handled focus request are
 * held in local remembered state.
 */
package com.garrimex.mobile.feature.terms

import androidx.compose.foundation.clickable
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.format.DateFormatter
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.GarriMexIconSize
import com.garrimex.mobile.core.ui.GarriMexIcons
import com.garrimex.mobile.core.ui.GarriMexPanel
import com.garrimex.mobile.core.ui.GarriMexPanelFooter
import com.garrimex.mobile.core.ui.GarriMexPrimaryButton
import com.garrimex.mobile.core.ui.GarriMexProblemNotice
import com.garrimex.mobile.core.ui.GarriMexReadinessStatus
import com.garrimex.mobile.core.ui.GarriMexRetryButton
import com.garrimex.mobile.core.ui.GarriMexSize
import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.GarriMexTokens
import com.garrimex.mobile.core.ui.GarriMexVectorIcon
import com.garrimex.mobile.core.ui.MeloSkeletonBlock
import com.garrimex.mobile.core.ui.MeloSkeletonRegion
import com.garrimex.mobile.core.ui.StudioPrimitiveSpec
import kotlin.math.max
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch


private val reportTerms = Regex("\\b(?:payout|finance|statement|report)s?\\b")
private val accountTerms = Regex("\\b(?:security|account|session)s?\\b")
private val privacyTerms = Regex("\\b(?:privacy|data|upload)s?\\b")
private val releaseTerms = Regex("\\b(?:release|takedown)s?\\b|\\bmetadata\\b")

/**
 * Entry point for the terms screen. It only dispatches on the state type and forwards every
 * callback unchanged, so all layout decisions happen in ReadyTerms and below.
 */
@Composable
internal fun TermsScreen(
    state: TermsUiState,
    reduceMotion: Boolean,
    onAgreementChanged: (Boolean) -> Unit,
    onLegalExpansionChanged: (Boolean) -> Unit,
    onScrollChanged: (Int, Int) -> Unit,
    onAccept: () -> Unit,
    onRetry: () -> Unit,
    onCardStaggerConsumed: () -> Unit,
    modifier: Modifier = Modifier,
) {
    when (state) {
        TermsUiState.Loading -> TermsLoadingSkeleton(modifier)
        is TermsUiState.LoadFailed -> Column(
            modifier = modifier.fillMaxSize().padding(GarriMexSpacing.lg),
            verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.md, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A Network problem gets a connection hint and any other problem gets a generic load
            // failure. The request id goes along with the message in both cases.
            GarriMexProblemNotice(
                message = if (state.problem == TermsProblem.Network) {
                    "Check your connection and try again."
                } else {
                    "The terms could not be loaded."
                },
                requestId = state.requestId,
            )
            // Retry uses the same onRetry callback that the ready state passes down as its refresh
            // and reload action.
            GarriMexRetryButton(label = "Retry", onClick = onRetry)
        }
        is TermsUiState.Ready -> ReadyTerms(
            state = state,
            reduceMotion = reduceMotion,
            onAgreementChanged = onAgreementChanged,
            onLegalExpansionChanged = onLegalExpansionChanged,
            onScrollChanged = onScrollChanged,
            onAccept = onAccept,
            onRetry = onRetry,
            onCardStaggerConsumed = onCardStaggerConsumed,
            modifier = modifier,
        )
    }
}

/** The ready state: the scrollable terms with their consent row and accept action. */
@Composable
private fun ReadyTerms(
    state: TermsUiState.Ready,
    reduceMotion: Boolean,
    onAgreementChanged: (Boolean) -> Unit,
    onLegalExpansionChanged: (Boolean) -> Unit,
    onScrollChanged: (Int, Int) -> Unit,
    onAccept: () -> Unit,
    onRetry: () -> Unit,
    onCardStaggerConsumed: () -> Unit,
    modifier: Modifier,
) {
    // BoxWithConstraints exposes maxWidth and maxHeight, which readyTermsContent needs to tell
    // landscape from portrait. reduceMotion is inverted into staggerEnabled here, so reduced
    // motion both turns off the card reveal and is handed back to the accept button.
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        readyTermsContent(
            ready = state,
            onScrollChanged = onScrollChanged,
            staggerEnabled = !reduceMotion,
            onCardsShown = onCardStaggerConsumed,
            onAgreedChange = onAgreementChanged,
            onLegalToggle = onLegalExpansionChanged,
            onAccept = onAccept,
            onRefresh = onRetry,
        )
    }
}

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
    // The context header is the first list item. Its key carries the terms version, so a new
    // version produces new items instead of reusing the old ones and their remembered state.
    item(key = "terms-context:${ready.terms.version}") {
        // splitEvidence is the landscape case: heading and summary on the left, consent row and
        // accept button on the right, so a short screen needs no separate bottom bar.
        if (splitEvidence) {
            Column(verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.md),
                    verticalAlignment = Alignment.Top
                ) {
                    // The 1.55 to 1.45 weights share the row width left after the md gap; with 600
                    // dp remaining, the text column gets 310 dp and the consent column 290 dp.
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
                        // The consent row is disabled while a submit or a version refresh is
                        // running, so the agreement cannot change under a pending request.
                        TermsConsentRow(
                            agreementCopy = ready.terms.agreementCopy,
                            agreed = ready.agreed,
                            validationVisible = ready.consentValidationVisible,
                            enabled = !ready.submitting && !ready.refreshingVersion,
                            focusRequester = requiredConsentFocus,
                            onAgreementChanged = onAgreedChange,
                            modifier = Modifier.fillMaxWidth()
                        )
                        // acceptEnabled comes from state, while loading covers both submitting and
                        // refreshing the version, so the button shows progress in either case.
                        GarriMexPrimaryButton(
                            label = "Accept and continue",
                            onClick = onAccept,
                            enabled = ready.acceptEnabled,
                            loading = ready.submitting || ready.refreshingVersion,
                        )
                    }
                }
            }
        } else {
            // Non-split header: a label and the displayed version share one row, followed by a
            // heading that counts the points and then the summary.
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
                    // approvedTermsVisualVersion adds a v prefix unless the trimmed version
                    // already starts with v or V.
                    Text(
                        approvedTermsVisualVersion(ready.terms.version),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
                // The count is of displayedPoints, the cards revealed so far, so during the reveal
                // the heading counts up along with the cards.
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
    // Inline consent places the consent row inside the scrolling list right after the header. The
    // version line is nested here, so it shows only when both inline consent and showInlineVersion
    // are set.
    if (showInlineConsent) {
        item(key = "terms-consent-inline:${ready.terms.version}") {
            TermsConsentRow(
                agreementCopy = ready.terms.agreementCopy,
                agreed = ready.agreed,
                validationVisible = ready.consentValidationVisible,
                enabled = !ready.submitting && !ready.refreshingVersion,
                focusRequester = requiredConsentFocus,
                onAgreementChanged = onAgreedChange,
                modifier = Modifier.fillMaxWidth()
            )
        }
        if (showInlineVersion) {
            item(key = "terms-version-inline:${ready.terms.version}") {
                // A middle dot separates version and effective date; the date text comes from
                // DateFormatter.
                Text(
                    "Version ${ready.terms.version} \u00b7 Effective ${DateFormatter.format(ready.terms.effectiveOn)}",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
    // With the split layout or a font scale above 1.3, each card becomes its own tappable list
    // item. Keys use the index, so a card keeps its key while later cards are revealed.
    if (splitEvidence || fontScale > 1.3f) {
        itemsIndexed(
            displayedPoints,
            key = { index, _ -> "${ready.terms.version}:policy:$index" }
        ) { index, card ->
            policyCardItem(index, card, compact, scope, expandedPoint)
        }
    } else {
        // Otherwise a single item holds the whole two-column grid, so all revealed cards share one
        // key and recompose together as the reveal count grows.
        item(key = "terms-studio-cards:${ready.terms.version}") {
            StudioTermsPointGrid(displayedPoints)
        }
    }
    // Only the split layout appends this 224 dp blank item after the cards.
    if (splitEvidence) {
        item(key = "terms-legal-viewport-buffer:${ready.terms.version}") {
            Spacer(Modifier.height(224.dp))
        }
    }

    // The in-list full-terms toggle appears in the compact and large-text layouts. The default
    // layout has its own toggle pinned below the list.
    if (showFullTermsAction) {
        item(key = "terms-legal:${ready.terms.version}") {
            Column(verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs)) {
                // Keyed on ready, the lambda is rebuilt whenever state changes, so it always flips
                // the current legalExpanded rather than a value captured earlier.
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
                // The legal body is shown in full inside the list item, so expanding it lengthens
                // the scrolling content.
                if (ready.legalExpanded) {
                    Text(
                        ready.terms.legalBody,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }

    // The notice and problem keys have no version in them, so these items keep their identity
    // across a version change.
    ready.versionChangeNotice?.let { notice ->
        item(key = "terms-version-notice") {
            readyTermsVersionNotice(
                notice = notice,
                ready = ready
            )
        }
    }

    // A Network problem gets a connection hint; any other problem gets a generic request failure.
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
            // The reload button shows only when state marks a version refresh as required, and it
            // hides while that refresh is running, so it cannot be tapped again until the refresh
            // settles.
            if (ready.versionRefreshRequired && !ready.refreshingVersion) {
                GarriMexRetryButton(
                    label = "Reload current terms",
                    onClick = onRetry
                )
            }
        }
    }
}

/**
 * Tinted notice about a terms version change, with a decorative icon beside the message text.
 */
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
            Icon(Icons.Default.Info, contentDescription = null)
            // When accepting is allowed, the text points to the new version above. Otherwise it
            // says acceptance stays blocked until the newer version is shown and asks for a
            // reload.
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

// Builds the lazy list content for the large-text portrait layout: the context header,
// the policy point items, and the optional version notice and problem notice.
private fun LazyListScope.largeTextPortraitTermsLazyContent(
    ready: TermsUiState.Ready,
    list: List<ApprovedTermsPointCard>,
    scheme: ColorScheme,
    fontScale: Float,
    onReload: () -> Unit
) {
    // Header of the large-text portrait list. It sits at index 0, which
    // LargeTextPortraitTermsContent relies on when it maps a card position to a list item index.
    item(key = "terms-context:${ready.terms.version}") {
        Column(
            verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xxs),
            horizontalAlignment = Alignment.Start
        ) {
            // These labels use a fixed 8 sp, which the system font scale still enlarges; at a 2.0
            // scale they render like 16 sp text at scale 1.
            Text(
                "BEFORE YOU CONTINUE",
                color = scheme.onBackground,
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = 8.sp,
                    lineHeight = 10.sp
                )
            )
            Text(
                "VERSION ${ready.terms.version}",
                color = scheme.primary,
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = 8.sp,
                    lineHeight = 10.sp
                )
            )
            Spacer(Modifier.height(GarriMexSpacing.xxs))
            // The heading is limited to three quarters of the width, so it wraps before reaching
            // the right edge.
            Text(
                termsPointHeading(list.size),
                color = scheme.onBackground,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.headlineSmall.copy(
                    fontSize = 14.sp,
                    lineHeight = 17.sp
                ),
                modifier = Modifier.fillMaxWidth(0.75f)
            )
            // Dividing by fontScale cancels the system scaling so the summary stays near 13 sp on
            // screen: at a 2.0 scale, 13 / 2 gives 6.5 sp, which renders like 13 sp. At a 4.0
            // scale, 3.25 sp is raised to the 6.5 sp floor, so above 2.0 the text grows again.
            Text(
                ready.terms.summary,
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = maxOf(6.5f, 13f / fontScale).sp,
                    lineHeight = maxOf(8f, 16f / fontScale).sp
                )
            )
        }
    }
    // Each policy card becomes its own item right after the header, so card i sits at list index i
    // + 1. Keys combine version and index.
    itemsIndexed(
        list,
        key = { index, _ -> "${ready.terms.version}:policy:$index" }
    ) { index, point ->
        val scheme = MaterialTheme.colorScheme

        // A 2 dp outline drawn with the same extraSmall shape as the card frames it.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(
                    width = 2.dp,
                    color = scheme.outlineVariant,
                    shape = MaterialTheme.shapes.extraSmall
                ),
            shape = MaterialTheme.shapes.extraSmall,
            colors = CardDefaults.cardColors(
                containerColor = scheme.surfaceVariant,
                contentColor = scheme.onSurface
            )
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.xxs),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(GarriMexSpacing.xxs)
            ) {
                // A fixed 40 dp column holds the icon tile, the one-based card number and a 2 dp
                // by 128 dp vertical rule.
                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.width(40.dp)) {
                    // The tile is nudged down by xxs, and the icon inside is shifted right and up
                    // by the same amount.
                    Box(
                        modifier = Modifier
                            .size(GarriMexSize.policySymbolBox)
                            .offset(y = GarriMexSpacing.xxs)
                            .background(color = scheme.inverseSurface, shape = MaterialTheme.shapes.extraSmall)
                            .border(1.dp, scheme.outlineVariant, MaterialTheme.shapes.extraSmall),
                        contentAlignment = Alignment.Center
                    ) {
                        GarriMexVectorIcon(
                            vector = GarriMexIcons.Search,
                            contentDescription = null,
                            modifier = Modifier
                                .size(GarriMexIconSize.sm)
                                .offset(x = GarriMexSpacing.xxs, y = -GarriMexSpacing.xxs)
                        )
                    }
                    Spacer(Modifier.height(GarriMexSpacing.xxs))
                    // The number follows the same inverse-scale rule: at a 1.5 scale, 8.5 / 1.5
                    // gives about 5.7 sp, rendering near 8.5 sp. The 3.5 sp floor applies only
                    // above a scale of about 2.4.
                    Text(
                        "${index + 1}",
                        color = scheme.inversePrimary,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontSize = maxOf(3.5f, 8.5f / fontScale).sp,
                            lineHeight = maxOf(4f, 10.5f / fontScale).sp
                        )
                    )
                    Box(
                        modifier = Modifier
                            .width(2.dp)
                            .height(128.dp)
                            .background(scheme.outlineVariant)
                    )
                }
                Column(verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs)) {
                    // The title stays on one unwrapped line and is clipped at the edge. Its 9 sp
                    // base shrinks with the scale down to a 4 sp floor.
                    listOf(point.title).forEach { line ->
                        Text(
                            line,
                            color = scheme.onSurface,
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Clip,
                            softWrap = false,
                            maxLines = 1,
                            style = MaterialTheme.typography.headlineSmall.copy(
                                fontSize = maxOf(4f, 9f / fontScale).sp,
                                lineHeight = maxOf(5f, 11f / fontScale).sp
                            )
                        )
                    }
                    // The detail wraps freely. 10.5 / fontScale keeps it near 10.5 sp on screen
                    // until the 4 sp floor applies, above a scale of about 2.6.
                    Text(
                        point.detail,
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyLarge.copy(
                            fontSize = maxOf(4f, 10.5f / fontScale).sp,
                            lineHeight = maxOf(5f, 13f / fontScale).sp
                        )
                    )
                }
            }
        }
    }
    // In this layout the version notice reuses the problem notice together with the request id,
    // not the tinted notice of the other list.
    ready.versionChangeNotice?.let { notice ->
        item(key = "terms-version-notice") {
            GarriMexProblemNotice(message = notice, requestId = ready.requestId)
        }
    }
    // Same problem handling as the other list: a network or generic message, plus a reload button
    // only when a version refresh is required and none is running.
    ready.problem?.let { problem ->
        item(key = "terms-problem") {
            GarriMexProblemNotice(
                message = if (problem == TermsProblem.Network) {
                    "Check your connection and try again."
                } else {
                    "The terms request could not be completed."
                },
                requestId = ready.requestId
            )
            if (ready.versionRefreshRequired && !ready.refreshingVersion) {
                GarriMexRetryButton(
                    label = "Reload current terms",
                    onClick = onReload
                )
            }
        }
    }
}

/**
 * Topic patterns for approvedTermsPointCards, run on lowercased text. The boundary on each side
 * lets a word match alone or with a trailing s, so "reports" matches but "reporting" does not.
 */
private val ReportTerms = Regex("""\b(?:payout|finance|statement|report)s?\b""")
private val AccountTerms = Regex("""\b(?:security|account|session)s?\b""")
private val PrivacyTerms = Regex("""\b(?:privacy|data|upload)s?\b""")
/**
 * metadata has its own branch because "data" inside "metadata" has no word boundary before it and
 * so never matches PrivacyTerms.
 */
private val ReleaseTerms = Regex("""\b(?:release|takedown)s?\b|\bmetadata\b""")

/**
 * Tinted card for one point: an uppercased title above the detail, at least 96 dp tall.
 */
@Composable
internal fun LargeTextTermsPointCard(
    card: ApprovedTermsPointCard,
    fontScale: Float,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 96.dp),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.primaryContainer,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Column(
            modifier = Modifier.padding(GarriMexSpacing.sm),
            verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xxs),
        ) {
            // The title is a fixed 7 sp, so unlike the detail below it, it still grows with the
            // system font scale.
            Text(
                text = card.title.uppercase(),
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = 7.sp,
                    lineHeight = 9.sp,
                ),
                color = MaterialTheme.colorScheme.onSurface,
            )
            // Divide by the font scale so the detail text keeps a steady size on screen.
            Text(
                text = card.detail,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = max(7f, 14f / fontScale).sp,
                    lineHeight = max(9f, 18f / fontScale).sp,
                ),
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}

// Title and glyph come from the first topic the point mentions; otherwise a numbered title.
internal fun approvedTermsPointCards(policyPoints: List<String>): List<ApprovedTermsPointCard> =
    policyPoints.mapIndexed { index, point ->
        val text = point.lowercase()
        // Branch order, not position in the text, decides the topic: a point mentioning both
        // "statement" and "account" is titled "Your reports". A point matching nothing gets a
        // one-based number, so the third point becomes "What to know 3".
        val niche = when {
            text.contains(ReportTerms) -> "Your reports" to "▤"
            text.contains(AccountTerms) -> "Your account" to "♡"
            text.contains(PrivacyTerms) -> "Your privacy" to "◇"
            text.contains(ReleaseTerms) -> "Your releases" to "▣"
            else -> "What to know ${index + 1}" to "◇"
        }
        // The detail keeps the point string as given, not the lowercased copy used for matching.
        ApprovedTermsPointCard(
            title = niche.first,
            detail = point,
            glyph = niche.second,
        )
    }

/**
 * Counts one to four are spelled out. Zero drops the count, and any other value, negatives
 * included, is written in digits, so 7 gives "7 things to know".
 */
internal fun termsPointHeading(count: Int): String =
    when (count) {
        0 -> "What to know"
        1 -> "One thing to know"
        2 -> "Two things to know"
        3 -> "Three things to know"
        4 -> "Four things to know"
        else -> "$count things to know"
    }

/**
 * Surrounding whitespace is trimmed before the check: " 2.1 " becomes "v2.1", while "V3" stays
 * "V3" because the test ignores case.
 */
internal fun approvedTermsVisualVersion(version: String): String {
    val cleaned = version.trim()
    return if (cleaned.startsWith("v", ignoreCase = true)) cleaned else "v$cleaned"
}

/**
 * Lays out cards two per row. With five cards, chunked(2) gives rows of 2, 2 and 1; the lone last
 * card has weight 1 and no sibling, so it spans the whole row.
 */
@Composable
private fun StudioTermsPointGrid(cards: List<ApprovedTermsPointCard>) {
    Column(verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs)) {
        cards.chunked(2).forEach { row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { card ->
                    StudioTermsPointCard(card, Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * The studio terms point card: a bordered surface that shows an approved
 * point's glyph, title and detail.
 */
@Composable
internal fun StudioTermsPointCard(
    card: ApprovedTermsPointCard,
    modifier: Modifier = Modifier
) {
    // Studio tile on a raised dark surface with a divider border; no tile is shorter than 128 dp.
    Surface(
        modifier = modifier.heightIn(min = 128.dp),
        shape = RoundedCornerShape(StudioPrimitiveSpec.panelRadius),
        color = DarkStudioPalette.raisedSurface,
        border = BorderStroke(1.dp, DarkStudioPalette.divider)
    ) {
        Column(
            modifier = Modifier.padding(GarriMexSpacing.sm),
            verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xxs)
        ) {
            // A 31 dp rounded square holds the glyph centered.
            Surface(
                modifier = Modifier.size(31.dp),
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.primaryContainer,
                border = null
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = card.glyph,
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }
            Text(
                text = card.title,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.ExtraBold
            )
            // The detail is capped at four lines with an ellipsis; policyCardItem shows the full
            // text under the tile when the card is expanded.
            Text(
                text = card.detail,
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = 9.sp,
                    lineHeight = 12.sp
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 4
            )
        }
    }
}

/**
 * Consent checkbox row. The whole row is the toggle target. displayCopy is what is drawn, while
 * agreementCopy is always the content description, so a shortened visible label still gives
 * accessibility services the full agreement text.
 */
@Composable
private fun TermsConsentRow(
    agreementCopy: String,
    agreed: Boolean,
    validationVisible: Boolean,
    enabled: Boolean,
    focusRequester: FocusRequester,
    onAgreementChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    displayCopy: String = agreementCopy,
    displayStyle: TextStyle? = null,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xxs)) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = MaterialTheme.colorScheme.surfaceVariant,
        ) {
            // Modifier order matters: focusRequester precedes focusable so requestFocus lands on
            // this row. Padding follows toggleable, so the padded area is part of a tap target at
            // least 54 dp tall.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 54.dp)
                    .focusRequester(focusRequester)
                    .semantics(mergeDescendants = false) {
                        // An assertive live region makes screen readers announce the row as soon
                        // as the validation error turns on.
                        if (validationVisible) liveRegion = LiveRegionMode.Assertive
                        contentDescription = agreementCopy
                        // Validation outranks agreement: while the error is visible, the state
                        // reads "Agreement required" even if agreed is true.
                        stateDescription =
                            when {
                                validationVisible -> "Agreement required"
                                agreed -> "Agreed"
                                else -> "Not agreed"
                            }
                    }.focusable()
                    .toggleable(
                        value = agreed,
                        enabled = enabled,
                        role = Role.Checkbox,
                        onValueChange = onAgreementChanged,
                    ).padding(horizontal = GarriMexSpacing.sm, vertical = GarriMexSpacing.xs),
                horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onCheckedChange is null, so the Checkbox only shows the value and clicks go to
                // the row's toggleable.
                Checkbox(checked = agreed, onCheckedChange = null)
                Text(displayCopy, modifier = Modifier.weight(1f), style = displayStyle ?: LocalTextStyle.current)
            }
        }
        // The error line has its own assertive live region, so it is announced when it appears.
        if (validationVisible) {
            Text(
                text = "Agree to the terms before continuing.",
                modifier = Modifier.semantics(mergeDescendants = false) { liveRegion = LiveRegionMode.Assertive },
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Placeholder shown while the terms load: four blocks of fixed heights inside a skeleton region
 * labelled "terms".
 */
@Composable
private fun TermsLoadingSkeleton(modifier: Modifier = Modifier) {
    MeloSkeletonRegion("terms", modifier.fillMaxSize()) {
        // widthIn caps the column at the content max width before fillMaxWidth, so on wide screens
        // it stays at that width and wrapContentSize centers it.
        Column(
            modifier = Modifier
                .widthIn(max = GarriMexSpacing.contentMaxWidth)
                .fillMaxWidth()
                .wrapContentSize(Alignment.Center)
                .padding(horizontal = GarriMexSpacing.md, vertical = GarriMexSpacing.xl),
            verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.md),
        ) {
            MeloSkeletonBlock(width = 220.dp, height = 18.dp)
            MeloSkeletonBlock(width = null, height = 220.dp)
            MeloSkeletonBlock(width = null, height = 32.dp)
            MeloSkeletonBlock(width = 180.dp, height = 18.dp)
        }
    }
}

/**
 * Ready-state content of the terms screen: either the large-text portrait layout, or the
 * scrollable card list followed by the consent row, the legal text toggle and the accept button.
 */
@Composable
private fun BoxWithConstraintsScope.readyTermsContent(
    ready: TermsUiState.Ready,
    onScrollChanged: (Int, Int) -> Unit,
    staggerEnabled: Boolean,
    onCardsShown: () -> Unit,
    onAgreedChange: (Boolean) -> Unit,
    onLegalToggle: (Boolean) -> Unit,
    onAccept: () -> Unit,
    onRefresh: () -> Unit,
) {
    // fontScale is the user's text size setting; anything above 1.3 counts as large text
    // throughout this function.
    val textScale = LocalDensity.current.fontScale
    // Landscape means a short, wide box: 800 × 400 dp qualifies, while 1000 × 600 dp does not,
    // because its height is not under 500 dp.
    val landscape = maxHeight < 500.dp && maxWidth > maxHeight
    // Large text in portrait gets its own layout with a fixed bottom panel.
    val largeTextPortrait = !landscape && textScale > 1.3f
    // compactOrLargeText tightens list padding and spacing and moves the full-terms toggle into
    // the list.
    val compactOrLargeText = landscape || textScale > 1.3f
    val cardsOnlyLargeText = compactOrLargeText && !landscape
    val largeText = textScale > 1.3f
    // The initial index and offset come from state, so the list opens at the position last
    // reported through onScrollChanged. They are read only when the list state is first created.
    val lazyListState = rememberLazyListState(
        initialFirstVisibleItemIndex = ready.scrollIndex,
        initialFirstVisibleItemScrollOffset = ready.scrollOffset,
    )
    // One requester is shared by whichever consent row the chosen layout shows, so a focus request
    // reaches the row in any layout.
    val consentFocusRequester = remember { FocusRequester() }
    // Index of the policy card shown in full, -1 when none is.
    val expandedPoint = remember(ready.terms.version) { mutableIntStateOf(-1) }
    // Cards are rebuilt only when the policy points change, not on every state update.
    val cards = remember(ready.terms.policyPoints) {
        approvedTermsPointCards(ready.terms.policyPoints)
    }
    // Starts at the request value present on first composition, so a request already pending when
    // the screen appears counts as handled and does not move focus.
    var handledConsentFocus by remember { mutableLongStateOf(ready.consentFocusRequest) }
    // Keyed on the version, so a new version resets the count. When the reveal is consumed or
    // motion is off, every card shows at once; otherwise the count starts at 0 and the effect
    // below raises it.
    var visibleCards by remember(ready.terms.version) {
        mutableIntStateOf(
            if (ready.cardStaggerConsumed || !staggerEnabled) {
                cards.size
            } else {
                0
            },
        )
    }
    // snapshotFlow emits each change of index or offset, and each pair is passed to
    // onScrollChanged.
    LaunchedEffect(lazyListState) {
        snapshotFlow {
            lazyListState.firstVisibleItemIndex to lazyListState.firstVisibleItemScrollOffset
        }.collect { (index, offset) -> onScrollChanged(index, offset) }
    }
    // Restarts when the version, the consumed flag or the motion setting changes. Each card waits
    // 55 ms before it is revealed, so the n-th card appears about n × 55 ms after the effect
    // starts, and onCardsShown is reported after every reveal.
    LaunchedEffect(ready.terms.version, ready.cardStaggerConsumed, staggerEnabled) {
        if (!ready.cardStaggerConsumed && staggerEnabled) {
            // Reset to 0 so a restarted reveal begins from the first card.
            visibleCards = 0
            cards.indices.forEach { index ->
                delay(55)
                visibleCards = index + 1
                onCardsShown()
            }
        }
    }
    // Focus moves only in the compact or large-text layouts, and once per new consentFocusRequest
    // value. Recording the value before requesting means a relaunch caused by compactOrLargeText
    // changing does not replay a handled request.
    LaunchedEffect(ready.consentFocusRequest, compactOrLargeText) {
        if (compactOrLargeText && handledConsentFocus != ready.consentFocusRequest) {
            handledConsentFocus = ready.consentFocusRequest
            consentFocusRequester.requestFocus()
        }
    }
    // Large-text portrait hands the whole screen to LargeTextPortraitTerms, which gets every card
    // at once with no reveal.
    if (largeTextPortrait) {
        LargeTextPortraitTerms(
            ready = ready,
            cards = cards,
            listState = lazyListState,
            focusRequester = consentFocusRequester,
            onAgreedChange = onAgreedChange,
            onLegalToggle = onLegalToggle,
            onAccept = onAccept,
            onRefresh = onRefresh,
        )
    } else {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // weight(1f) gives the list whatever height the fixed rows below it leave.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = lazyListState,
                contentPadding = PaddingValues(GarriMexSpacing.lg, if (compactOrLargeText) GarriMexSpacing.sm else GarriMexSpacing.lg),
                verticalArrangement = Arrangement.spacedBy(
                    if (compactOrLargeText) {
                        GarriMexSpacing.xs
                    } else {
                        GarriMexSpacing.sm
                    },
                ),
            ) {
                // Cards appear as the stagger reveals them; the consent row and the full terms come
                // inline in the compact and large-text layouts, the split one carries its own.
                readyTermsItems(
                    ready = ready,
                    showInlineConsent = compactOrLargeText && !landscape,
                    showInlineVersion = largeText,
                    splitEvidence = landscape,
                    fontScale = textScale,
                    displayedPoints = cards.take(visibleCards),
                    showFullTermsAction = compactOrLargeText,
                    requiredConsentFocus = consentFocusRequester,
                    onAgreedChange = onAgreedChange,
                    onAccept = onAccept,
                    compact = compactOrLargeText,
                    scope = this@Column,
                    expandedPoint = expandedPoint,
                    onToggleLegal = onLegalToggle,
                    onRetry = onRefresh,
                )
            }
            // Default layout: the consent row and full-terms toggle sit below the list instead of
            // scrolling with it. The visible copy is a short line, while agreementCopy stays the
            // accessible description.
            if (!compactOrLargeText) {
                TermsConsentRow(
                    agreementCopy = ready.terms.agreementCopy,
                    agreed = ready.agreed,
                    validationVisible = ready.consentValidationVisible,
                    enabled = !ready.submitting && !ready.refreshingVersion,
                    focusRequester = consentFocusRequester,
                    onAgreementChanged = onAgreedChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = GarriMexSpacing.lg, vertical = GarriMexSpacing.xxs),
                    displayCopy = "I agree to the updated Terms.",
                )
                // The toggle label names the opposite of the current state, and its 38 dp minimum
                // height sets its tap area.
                TextButton(
                    onClick = { onLegalToggle(!ready.legalExpanded) },
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .heightIn(min = 38.dp),
                ) { Text(if (ready.legalExpanded) "Hide the full Terms" else "Read the full Terms") }
                // The legal body here is not in a scroll container; its height comes out of the
                // space the weighted list above would otherwise take.
                if (ready.legalExpanded) Text(
                    ready.terms.legalBody,
                    modifier = Modifier.padding(horizontal = GarriMexSpacing.lg),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // In this branch the button is pinned under the list outside landscape; in landscape
            // the split header item carries its own accept button instead.
            if (!compactOrLargeText || cardsOnlyLargeText) {
                GarriMexPrimaryButton(
                    "Accept and continue",
                    onAccept,
                    modifier = Modifier.padding(GarriMexSpacing.md),
                    enabled = ready.acceptEnabled,
                    loading = ready.submitting || ready.refreshingVersion,
                    reduceMotion = !staggerEnabled,
                )
            }
        }
    }
}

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
    // navigationBarsPadding keeps the panel clear of the system navigation bar along the bottom
    // edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = GarriMexSpacing.md, vertical = GarriMexSpacing.xs),
        verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xxs),
    ) {
        // The header is item 0, so the account card sits one past its place among the cards.
        val accountIndex = remember(ready.terms.policyPoints) {
            // indexOfFirst gives -1 when no card is titled "Your account", and the + 1 turns that
            // into 0, the header's index, which the accountIndex > 0 check rules out. With cards
            // titled reports, account, privacy, the account card is at 1, so list item 2 is
            // checked.
            approvedTermsPointCards(ready.terms.policyPoints).indexOfFirst { it.title == "Your account" } + 1
        }
        // layoutInfo is snapshot state, so reading it here recomposes the panel as the list
        // scrolls, and the hint flips once the account card's item is on screen.
        val accountVisible = accountIndex > 0 && listState.layoutInfo.visibleItemsInfo.any { it.index == accountIndex }
        Text(
            text = if (accountVisible) "All three items reviewed" else "Scroll for reports and account",
            color = scheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 7.sp, lineHeight = 9.sp),
        )
        // Same consent row as the other layouts, with short visible copy at a fixed 8 sp; focus
        // requests from readyTermsContent reach it through consentFocusRequester.
        TermsConsentRow(
            agreementCopy = ready.terms.agreementCopy,
            agreed = ready.agreed,
            validationVisible = ready.consentValidationVisible,
            enabled = !ready.submitting && !ready.refreshingVersion,
            focusRequester = consentFocusRequester,
            onAgreementChanged = onAgreedChange,
            modifier = Modifier.fillMaxWidth(),
            displayCopy = "I agree to the updated Terms.",
            displayStyle = MaterialTheme.typography.labelMedium.copy(
                fontSize = 8.sp,
                lineHeight = 10.sp,
            ),
        )
        // The 48 dp minimum height gives the toggle a full tap target despite its 8 sp label.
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
        // In this panel the legal body scrolls inside a box of at most 112 dp, so expanding it
        // adds no more than 112 dp to the panel.
        if (ready.legalExpanded) {
            val legalScroll = rememberScrollState()
            Text(
                ready.terms.legalBody,
                modifier = Modifier
                    .heightIn(max = 112.dp)
                    .verticalScroll(legalScroll),
                color = scheme.onSurface,
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 8.sp, lineHeight = 11.sp),
            )
        }
        // This plain Button has no loading state, so instead of showing progress it is disabled
        // outright while a submit or a version refresh runs.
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

/**
 * One policy card as its own list item. Tapping it shows its full text below it; tapping it again,
 * or another card, folds it back.
 */
@Composable
private fun LazyItemScope.policyCardItem(
    index: Int,
    card: ApprovedTermsPointCard,
    compact: Boolean,
    scope: ColumnScope,
    expandedPoint: MutableIntState,
) {
    // A single shared index tracks the expanded card: with card 2 open, tapping card 4 sets the
    // index to 4, and tapping card 4 again sets it to -1.
    val expanded = expandedPoint.intValue == index
    Column(
        modifier = Modifier
            .fillParentMaxWidth()
            .clickable { expandedPoint.intValue = if (expanded) -1 else index },
        verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xxs),
    ) {
        // The tile stays capped at four lines; the expanded text below repeats the full detail.
        StudioTermsPointCard(card = card, modifier = Modifier.fillMaxWidth())
        if (expanded) {
            // Expanded text uses bodySmall in compact layouts and bodyMedium otherwise.
            Text(
                card.detail,
                style = if (compact) MaterialTheme.typography.bodySmall else MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** The report items of the large-text list are the policy cards about reports. */
internal typealias TermsReportType = ApprovedTermsPointCard

/**
 * The large-text portrait layout: the terms and their cards scroll above, the consent, the full
 * terms and the accept action stay in the panel below.
 */
@Composable
private fun LargeTextPortraitTerms(
    ready: TermsUiState.Ready,
    cards: List<ApprovedTermsPointCard>,
    listState: LazyListState,
    focusRequester: FocusRequester,
    onAgreedChange: (Boolean) -> Unit,
    onLegalToggle: (Boolean) -> Unit,
    onAccept: () -> Unit,
    onRefresh: () -> Unit,
) {
    // The color scheme and font scale are read here and passed in, because the list builder is a
    // plain LazyListScope function that cannot read composition locals outside its item lambdas.
    val scheme = MaterialTheme.colorScheme
    val fontScale = LocalDensity.current.fontScale
    Column(Modifier.fillMaxSize()) {
        // The list and the bottom panel share listState, so the panel can check which list items
        // are on screen.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(horizontal = GarriMexSpacing.md, vertical = GarriMexSpacing.sm),
            verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs),
        ) {
            largeTextPortraitTermsLazyContent(ready, cards, scheme, fontScale, onRefresh)
        }
        LargeTextPortraitTermsContent(
            listState = listState,
            scheme = scheme,
            ready = ready,
            consentFocusRequester = focusRequester,
            onAgreedChange = onAgreedChange,
            onLegalExpandedChange = onLegalToggle,
            onAccept = onAccept,
            reportTypes = cards.filter { it.title == "Your reports" },
        )
    }
}
