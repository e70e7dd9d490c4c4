package com.garrimex.mobile.feature.terms

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.GarriMexSpacing
import kotlin.math.max

private val ReportTerms = Regex("""\b(?:payout|finance|statement|report)s?\b""")
private val AccountTerms = Regex("""\b(?:security|account|session)s?\b""")
/**
 * Word boundaries keep "data" from matching inside "metadata", so that word falls through to the
 * release topic. The optional "s" takes "uploads" but not "uploaded".
 */
private val PrivacyTerms = Regex("""\b(?:privacy|data|upload)s?\b""")
private val ReleaseTerms = Regex("""\b(?:release|takedown)s?\b|\bmetadata\b""")

@Composable
private fun LargeTextTermsPointCard(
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
        // The detail size floors at 7sp. At fontScale 2 it is 14/2 = 7sp, and at 3 it stays 7sp
        // instead of 4.7sp.
        Column(
            modifier = Modifier.padding(GarriMexSpacing.sm),
            verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xxs),
        ) {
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
        // The first match wins, so order sets priority: "payout account" gets "Your reports".
        // Matching uses the lowercased copy because the patterns are lowercase only.
        val niche = when {
            text.contains(ReportTerms) -> "Your reports" to "▤"
            text.contains(AccountTerms) -> "Your account" to "♡"
            text.contains(PrivacyTerms) -> "Your privacy" to "◇"
            text.contains(ReleaseTerms) -> "Your releases" to "▣"
            else -> "What to know ${index + 1}" to "◇"
        }
        // The detail keeps the point's original casing.
        ApprovedTermsPointCard(
            title = niche.first,
            detail = point,
            glyph = niche.second,
        )
    }

/**
 * Only 0–4 are spelled out. Larger and negative counts use numerals.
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

internal fun approvedTermsVisualVersion(version: String): String {
    val cleaned = version.trim()
    // Both "v" and "V" prefixes are kept as they are, so " 2.1 " becomes "v2.1".
    return if (cleaned.startsWith("v", ignoreCase = true)) cleaned else "v$cleaned"
}

@Composable
private fun StudioTermsPointGrid(cards: List<ApprovedTermsPointCard>) {
    Column(verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs)) {
        // With an odd count, the last row holds a single card.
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
