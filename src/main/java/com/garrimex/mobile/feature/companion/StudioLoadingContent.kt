package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.MeloSkeletonRegion
import com.garrimex.mobile.core.ui.MeloSkeletonRow

/** First-load placeholder of a list: a few skeleton rows. */
@Composable
internal fun StudioLoadingContent(rows: Int = 4) {
    MeloSkeletonRegion("list", Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            repeat(rows) { index -> MeloSkeletonRow(animationDelayMillis = index * 120) }
        }
    }
}

/** Footer shown while the next page of a list loads. */
@Composable
internal fun StudioLoadingMoreContent() {
    Box(Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
    }
}
