/*
 * Draws loading placeholders for the home dashboard and its ranking lists out of the shared
 * skeleton primitives. MeloHomeSkeleton measures the available width, chooses padding and a one-
 * or two-column layout, and stacks placeholder cards for balance, an optional promotion, revenue
 * and two rankings. The ranking cards pass their rows to the public MeloRankingRowsSkeleton, which
 * can also draw longer non-preview lists. The only remembered state is the column's scroll
 * position.
 */
package com.garrimex.mobile.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.ui.MeloSkeletonBlock
import com.garrimex.mobile.core.ui.MeloSkeletonCard
import com.garrimex.mobile.core.ui.MeloSkeletonLine
import com.garrimex.mobile.core.ui.MeloSkeletonRegion
import com.garrimex.mobile.core.ui.MeloSkeletonRow
import com.garrimex.mobile.core.ui.StudioPrimitiveSpec
import com.garrimex.mobile.core.ui.studioBottomClearance

@Composable
fun MeloHomeSkeleton(
    modifier: Modifier = Modifier,
    promotion: Boolean = true,
) {
    MeloSkeletonRegion("home", modifier.fillMaxSize()) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Under 600dp the padding is 20dp, otherwise 24dp. The two-column layout starts only
            // at 800dp, so a 700dp width gets the wider padding but still one column.
            val horizontalPadding = if (maxWidth < 600.dp) 20.dp else 24.dp
            val wide = maxWidth >= 800.dp
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .studioBottomClearance()
                    .padding(horizontalPadding),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Header placeholder: the title line takes whatever width the two action slots
                // leave, and a subtitle line follows below.
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) { MeloSkeletonLine(0.75f, lineHeight = 26.dp) }
                        repeat(2) {
                            // The fixed 48dp box keeps each action slot the same footprint
                            // whatever size the spec gives the circular placeholder inside it.
                            Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) {
                                MeloSkeletonBlock(Modifier.size(StudioPrimitiveSpec.homeHeaderActionVisualSize), CircleShape)
                            }
                        }
                    }
                    MeloSkeletonLine(0.86f)
                }
                if (wide) {
                    // With weights 1.05 and 1, the left column gets about 51% of the width left
                    // after the 20dp gap.
                    Row(horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top) {
                        Column(Modifier.weight(1.05f), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                            HomeBalanceSkeleton()
                            // The promotion flag removes only this card. The order of the cards
                            // stays the same in both layouts.
                            if (promotion) HomePromotionSkeleton()
                            HomeRevenueSkeleton()
                        }
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                            HomeRankingSkeleton(RankingKind.Tracks)
                            HomeRankingSkeleton(RankingKind.Platforms)
                        }
                    }
                } else {
                    HomeBalanceSkeleton()
                    if (promotion) HomePromotionSkeleton()
                    HomeRevenueSkeleton()
                    HomeRankingSkeleton(RankingKind.Tracks)
                    HomeRankingSkeleton(RankingKind.Platforms)
                }
            }
        }
    }
}

@Composable
private fun HomeBalanceSkeleton() {
    MeloSkeletonCard {
        MeloSkeletonLine(0.3f)
        MeloSkeletonLine(0.55f, lineHeight = 34.dp)
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
            MeloSkeletonLine(0.5f)
        }
        MeloSkeletonLine(0.66f)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each line is given full width inside its own equal-weight slot, so the two
            // placeholders split the row evenly like a pair of buttons.
            repeat(2) { MeloSkeletonLine(1f, Modifier.weight(1f), lineHeight = StudioPrimitiveSpec.homeBalanceActionHeight) }
        }
    }
}

@Composable private fun HomePromotionSkeleton() {
    MeloSkeletonCard {
        MeloSkeletonLine(0.22f, lineHeight = 16.dp)
        MeloSkeletonLine(0.7f, lineHeight = 18.dp)
        MeloSkeletonLine(0.58f, lineHeight = 22.dp)
    }
}

@Composable private fun HomeRevenueSkeleton() {
    MeloSkeletonCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) { MeloSkeletonLine(0.34f); MeloSkeletonLine(0.5f, lineHeight = 28.dp) }
            // The sparkline placeholder has a fixed spec size, and the weighted column of totals
            // fills the rest of the row.
            MeloSkeletonBlock(Modifier.size(StudioPrimitiveSpec.revenueSparklineWidth, StudioPrimitiveSpec.revenueSparklineHeight))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Three equal-weight 52dp tiles share the row, with 8dp gaps between them.
            repeat(3) { MeloSkeletonLine(1f, Modifier.weight(1f), lineHeight = 52.dp) }
        }
    }
}

@Composable private fun HomeRankingSkeleton(kind: RankingKind) {
    // A heading line sits above the rows, which are always drawn in preview mode here, so the list
    // stays short.
    MeloSkeletonCard { MeloSkeletonLine(0.62f, lineHeight = 20.dp); MeloRankingRowsSkeleton(kind, preview = true) }
}

@Composable fun MeloRankingRowsSkeleton(kind: RankingKind, preview: Boolean) {
    // Adding the kind's wire value to the region name gives tracks and platforms separate region
    // names.
    MeloSkeletonRegion("rankings-${kind.wire}") {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Preview with Tracks gives 3 rows, preview with any other kind gives 5, and
            // non-preview gives 8 for every kind.
            val rows = when { preview && kind == RankingKind.Tracks -> 3; preview -> 5; else -> 8 }
            // Row 0 is drawn larger: at least 96dp tall, with an 84dp leading block for Tracks or
            // 64dp for other kinds, and 3 lines. Later rows are at least 72dp tall, with 44dp and
            // 2 lines for Tracks, or 38dp and 1 line for other kinds.
            repeat(rows) { index ->
                MeloSkeletonRow(
                    Modifier.heightIn(min = if (index == 0) 96.dp else 72.dp),
                    leadingSize = when { kind == RankingKind.Tracks && index == 0 -> 84.dp; kind == RankingKind.Tracks -> 44.dp; index == 0 -> 64.dp; else -> 38.dp },
                    lines = when {
                        index == 0 -> 3
                        kind == RankingKind.Tracks -> 2
                        else -> 1
                    },
                )
            }
        }
    }
}
