/*
 * Lays out a placeholder version of the studio screen from skeleton blocks, lines and cards.
 * StudioSkeleton wraps everything in a MeloSkeletonRegion with id "studio". Inside, it stacks the
 * full-width hero above the padded body, with 18dp between them.
 */
package com.garrimex.mobile.feature.studio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.ui.MeloSkeletonBlock
import com.garrimex.mobile.core.ui.MeloSkeletonCard
import com.garrimex.mobile.core.ui.MeloSkeletonLine
import com.garrimex.mobile.core.ui.MeloSkeletonRegion

@Composable
fun StudioSkeleton(modifier: Modifier = Modifier) {
    MeloSkeletonRegion(
        id = "studio",
        modifier = modifier.fillMaxSize(),
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            StudioHeroSkeleton(Modifier.fillMaxWidth())
            // Only the body gets the 20dp side padding. The hero stays full width so its banner
            // block can run edge to edge.
            StudioBodySkeleton(Modifier.fillMaxWidth().padding(horizontal = 20.dp))
        }
    }
}

@Composable
internal fun StudioHeroSkeleton(modifier: Modifier) {
    // The Box draws its children on top of each other, and heightIn keeps the hero at least 400dp
    // tall even if its content is shorter.
    Box(modifier.heightIn(min = 400.dp)) {
        // Zero corner radius keeps the full-width banner square, so it meets the screen edges
        // flush.
        MeloSkeletonBlock(Modifier.fillMaxWidth().height(220.dp), RoundedCornerShape(0.dp))
        // The two paddings add up. The text column starts 240 + 20 = 260dp from the top, which
        // leaves a 40dp gap below the 220dp banner, and it is inset 20dp on each side.
        Column(
            Modifier.fillMaxWidth().padding(top = 240.dp).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            MeloSkeletonBlock(Modifier.size(112.dp, 28.dp), RoundedCornerShape(24.dp))
            MeloSkeletonLine(widthFraction = 0.68f, height = 32.dp)
            MeloSkeletonLine()
            MeloSkeletonLine(widthFraction = 0.8f)
        }
    }
}

@Composable
internal fun StudioBodySkeleton(modifier: Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(16.dp)) {
        MeloSkeletonCard {
            MeloSkeletonLine(widthFraction = 0.28f, height = 22.dp)
            MeloSkeletonLine()
            MeloSkeletonLine()
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // With weight(1f) each, the three blocks share the row width equally after the two
                // 10dp gaps are taken out.
                repeat(3) { MeloSkeletonBlock(Modifier.weight(1f).height(92.dp)) }
            }
        }
        MeloSkeletonCard {
            MeloSkeletonLine(widthFraction = 0.34f, height = 22.dp)
            // Two rows of two equal-weight blocks form a 2×2 grid below the card title line.
            repeat(2) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    MeloSkeletonBlock(Modifier.weight(1f))
                    MeloSkeletonBlock(Modifier.weight(1f))
                }
            }
        }
    }
}
