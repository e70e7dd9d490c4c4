package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.LocalMeloStrings

/** A small pill naming a release's catalogue status in the current language. */
@Composable
internal fun CatalogueBadge(status: CatalogueStatus, modifier: Modifier = Modifier) {
    val color = when (status) {
        CatalogueStatus.Live -> Color(0xFF3FB950)
        CatalogueStatus.TakenDown -> MaterialTheme.colorScheme.error
        CatalogueStatus.Requested, CatalogueStatus.InReview, CatalogueStatus.InProgress, CatalogueStatus.Scheduled ->
            DarkStudioPalette.primaryAction
        CatalogueStatus.Draft -> DarkStudioPalette.secondaryText
    }
    Text(
        text = status.localized(LocalMeloStrings.current),
        color = color,
        style = MaterialTheme.typography.labelMedium,
        modifier = modifier
            .background(color.copy(alpha = 0.14f), RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
    )
}
