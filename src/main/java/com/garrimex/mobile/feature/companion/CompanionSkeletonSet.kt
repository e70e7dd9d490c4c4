package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.MeloSkeletonBlock
import com.garrimex.mobile.core.ui.MeloSkeletonCard
import com.garrimex.mobile.core.ui.MeloSkeletonLine
import com.garrimex.mobile.core.ui.MeloSkeletonRegion
import com.garrimex.mobile.core.ui.MeloSkeletonRow

/** The generic companion placeholder: a card of rows, used while a list or profile loads. */
@Composable
internal fun CompanionSkeletonSet(rows: Int = 4) {
    MeloSkeletonRegion("companion", Modifier.fillMaxWidth()) {
        MeloSkeletonCard {
            repeat(rows) { index -> MeloSkeletonRow(animationDelayMillis = index * 120) }
        }
    }
}

/** Placeholder of the notification preferences: a back row and the toggle rows. */
@Composable
internal fun PreferencesSkeleton(onBack: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        StudioBackAction("Back", "Back", onBack)
        MeloSkeletonRegion("preferences", Modifier.fillMaxWidth()) {
            MeloSkeletonCard {
                repeat(6) {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) { MeloSkeletonLine(0.6f) }
                        MeloSkeletonBlock(Modifier.size(width = 44.dp, height = 24.dp))
                    }
                }
            }
        }
    }
}

/** Placeholder of a release (or, with [track], a track) detail page. */
@Composable
internal fun ReleaseDetailSkeleton(track: Boolean = false, onBack: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        StudioBackAction("Back", "Back", onBack)
        MeloSkeletonRegion(if (track) "track" else "release", Modifier.fillMaxWidth()) {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    MeloSkeletonBlock(Modifier.size(if (track) 64.dp else 120.dp), if (track) CircleShape else androidx.compose.foundation.shape.RoundedCornerShape(12.dp))
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        MeloSkeletonLine(0.8f, height = 20.dp)
                        MeloSkeletonLine(0.5f)
                    }
                }
                MeloSkeletonCard { repeat(if (track) 3 else 4) { MeloSkeletonLine(if (it % 2 == 0) 1f else 0.7f) } }
            }
        }
    }
}
