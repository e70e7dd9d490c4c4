package com.garrimex.mobile.feature.terms

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.StudioPrimitiveSpec

/**
 * The studio terms point card: a bordered surface that shows an approved
 * point's glyph, title and detail.
 */
@Composable
private fun StudioTermsPointCard(
    card: ApprovedTermsPointCard,
    modifier: Modifier = Modifier
) {
    // The minimum height keeps cards with short text at least 128.dp tall, while longer content
    // can still make a card taller.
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
            // The glyph badge has a fixed 31.dp size regardless of the glyph's length.
            Surface(
                modifier = Modifier.size(31.dp),
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.primaryContainer,
                border = null
            ) {
                // The Box centres the glyph inside the fixed badge.
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = card.glyph,
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }
            // The title has no line limit, so a long title wraps and can push the card past its
            // 128.dp minimum.
            Text(
                text = card.title,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.ExtraBold
            )
            // The detail is capped at 4 lines of 12.sp line height, about 48.sp of text, and
            // longer text ends in an ellipsis instead of growing the card.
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
