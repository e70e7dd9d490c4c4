package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.MeloSkeletonCard
import com.garrimex.mobile.core.ui.MeloSkeletonLine
import com.garrimex.mobile.core.ui.MeloSkeletonRegion
import com.garrimex.mobile.core.ui.MeloSkeletonRow

/** Placeholder for the team access list: a summary line and member rows. */
@Composable
internal fun TeamAccessSkeleton() {
    MeloSkeletonRegion("team-access", Modifier.fillMaxWidth()) {
        MeloSkeletonCard {
            MeloSkeletonLine(0.5f, height = 18.dp)
            repeat(3) { index -> MeloSkeletonRow(leadingSize = 40.dp, animationDelayMillis = index * 120) }
        }
    }
}
