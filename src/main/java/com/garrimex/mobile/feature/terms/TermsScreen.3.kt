package com.garrimex.mobile.feature.terms

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.GarriMexIconSize
import com.garrimex.mobile.core.ui.GarriMexIcons
import com.garrimex.mobile.core.ui.GarriMexProblemNotice
import com.garrimex.mobile.core.ui.GarriMexRetryButton
import com.garrimex.mobile.core.ui.GarriMexSize
import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.GarriMexVectorIcon

// Builds the lazy list content for the large-text portrait layout: the context header,
// the policy point items, and the optional version notice and problem notice.
private fun LazyListScope.largeTextPortraitTermsLazyContent(
    ready: TermsUiState.Ready,
    list: List<ApprovedTermsPointCard>,
    scheme: ColorScheme,
    fontScale: Float,
    onReload: () -> Unit
) {
    // The key includes the terms version, so a new version gives this header a new identity
    // instead of reusing the old item's state.
    item(key = "terms-context:${ready.terms.version}") {
        Column(
            verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xxs),
            horizontalAlignment = Alignment.Start
        ) {
            // These labels use fixed sp sizes, so unlike the text below they still grow with the
            // system font scale.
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
            // Dividing by fontScale cancels the system text scaling that sp applies, so the
            // summary stays near 13dp. At fontScale 1.5 it is 8.67sp, still about 13dp. Above
            // fontScale 2 the 6.5sp floor takes over, and at 2.5 it renders about 16dp.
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
    // Keys must be unique in the list. Using the index keeps them distinct even when two points
    // have identical content, and the version prefix stops them matching keys from an earlier
    // version.
    itemsIndexed(
        list,
        key = { index, _ -> "${ready.terms.version}:policy:$index" }
    ) { index, point ->
        val scheme = MaterialTheme.colorScheme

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
                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.width(40.dp)) {
                    Box(
                        modifier = Modifier
                            .size(GarriMexSize.policySymbolBox)
                            .offset(y = GarriMexSpacing.xxs)
                            .background(color = scheme.inverseSurface, shape = MaterialTheme.shapes.extraSmall)
                            .border(1.dp, scheme.outlineVariant, MaterialTheme.shapes.extraSmall),
                        contentAlignment = Alignment.Center
                    ) {
                        // The icon is decorative, so a null contentDescription keeps screen
                        // readers from announcing it.
                        GarriMexVectorIcon(
                            vector = GarriMexIcons.Search,
                            contentDescription = null,
                            modifier = Modifier
                                .size(GarriMexIconSize.sm)
                                .offset(x = GarriMexSpacing.xxs, y = -GarriMexSpacing.xxs)
                        )
                    }
                    Spacer(Modifier.height(GarriMexSpacing.xxs))
                    // The same scaling is undone here. The 3.5sp floor applies above fontScale of
                    // about 2.43, the heading floor above 2.25, and the body floor above about
                    // 2.63.
                    Text(
                        point.index,
                        color = scheme.inversePrimary,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontSize = maxOf(3.5f, 8.5f / fontScale).sp,
                            lineHeight = maxOf(4f, 10.5f / fontScale).sp
                        )
                    )
                    // The rule has a fixed 128dp height regardless of how tall the point's text
                    // is.
                    Box(
                        modifier = Modifier
                            .width(2.dp)
                            .height(128.dp)
                            .background(scheme.outlineVariant)
                    )
                }
                Column(verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs)) {
                    // Heading lines arrive already split. Each one is drawn on a single unwrapped
                    // line, so any text that does not fit is clipped rather than reflowed.
                    point.headingLines.forEach { line ->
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
                    Text(
                        point.body,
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
    // The version notice is independent of the problem item, so both can show at once, each tagged
    // with the same requestId.
    ready.versionChangeNotice?.let { notice ->
        item(key = "terms-version-notice") {
            GarriMexProblemNotice(message = notice, requestId = ready.requestId)
        }
    }
    ready.problem?.let { problem ->
        item(key = "terms-problem") {
            // Only the Network problem gets connection advice. Every other problem shows the
            // generic message.
            GarriMexProblemNotice(
                message = if (problem == TermsProblem.Network) {
                    "Check your connection and try again."
                } else {
                    "The terms request could not be completed."
                },
                requestId = ready.requestId
            )
            // Reload is offered only when a refresh is required and none is running, so it cannot
            // start a second refresh. It appears only inside the problem item.
            if (ready.versionRefreshRequired && !ready.refreshingVersion) {
                GarriMexRetryButton(
                    text = "Reload current terms",
                    onClick = onReload
                )
            }
        }
    }
}
