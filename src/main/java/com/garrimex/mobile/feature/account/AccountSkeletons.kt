/*
 * Composable skeleton layouts for four account screens: a legal reader, a security hub, a security
 * detail view and a security session page. Each one wraps its content in a MeloSkeletonRegion with
 * its own string id. Inside, it places MeloSkeleton cards, lines, blocks and rows in the shape of
 * that screen. The functions share no state and do not call each other, so each can be changed on
 * its own.
 */
package com.garrimex.mobile.feature.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.MeloSkeletonBlock
import com.garrimex.mobile.core.ui.MeloSkeletonCard
import com.garrimex.mobile.core.ui.MeloSkeletonLine
import com.garrimex.mobile.core.ui.MeloSkeletonRegion
import com.garrimex.mobile.core.ui.MeloSkeletonRow

@Composable
fun LegalReaderSkeleton(modifier: Modifier = Modifier) {
    MeloSkeletonRegion(
        id = "legal-reader",
        modifier = modifier.fillMaxWidth(),
    ) {
        MeloSkeletonCard { MeloSkeletonLine(widthFraction = 0.56f) }
        MeloSkeletonLine(widthFraction = 0.72f)
        // There are four cards, and the line width alternates by index: indices 0 and 2 get 0.82
        // and indices 1 and 3 get 0.68, so neighbouring cards look different.
        repeat(4) {
            MeloSkeletonCard {
                MeloSkeletonBlock(modifier = Modifier.width(72.dp).height(26.dp))
                MeloSkeletonLine(widthFraction = if (it % 2 == 0) 0.82f else 0.68f)
            }
        }
    }
}

@Composable
fun SecurityHubSkeleton() {
    MeloSkeletonRegion(
        id = "security",
        modifier = Modifier.fillMaxWidth(),
    ) {
        MeloSkeletonCard {
            // There are two rows. Only the second gets 12dp of top padding, so the gap appears
            // between the rows and not above the first one.
            repeat(2) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = if (it == 0) 0.dp else 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    MeloSkeletonBlock(modifier = Modifier.size(44.dp), shape = RoundedCornerShape(16.dp))
                    // weight(1f) makes the text column take whatever width is left after the fixed
                    // 44dp block and the 12dp start padding.
                    Column(
                        modifier = Modifier.weight(1f).padding(start = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        MeloSkeletonLine(widthFraction = 0.52f)
                        MeloSkeletonLine(widthFraction = 0.72f)
                    }
                }
            }
        }
    }
}

@Composable
fun SecurityDetailSkeleton(google: Boolean = false) {
    MeloSkeletonRegion(
        id = if (google) "google-settings" else "session",
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            MeloSkeletonCard {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    MeloSkeletonBlock(
                        modifier = Modifier.size(if (google) 60.dp else 40.dp),
                        shape = RoundedCornerShape(16.dp),
                    )
                    MeloSkeletonLine(widthFraction = 0.55f, height = 22.dp)
                    MeloSkeletonLine(widthFraction = 0.65f)
                    if (google) MeloSkeletonLine(widthFraction = 0.45f)
                }
            }
            MeloSkeletonCard {
                if (google) {
                    MeloSkeletonRow(Modifier.heightIn(min = 40.dp), 0.dp, showTrailing = true)
                } else {
                    // Each of the five rows is 20dp tall and splits its width into two equal
                    // weighted halves 24dp apart. The lines fill 70% and 80% of their halves.
                    repeat(5) {
                        Row(
                            modifier = Modifier.fillMaxWidth().height(20.dp),
                            horizontalArrangement = Arrangement.spacedBy(24.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(modifier = Modifier.weight(1f)) { MeloSkeletonLine(widthFraction = 0.7f) }
                            Box(modifier = Modifier.weight(1f)) { MeloSkeletonLine(widthFraction = 0.8f) }
                        }
                    }
                }
            }
            if (google) {
                // RoundedCornerShape(50) is a percent of the size, so the 48dp-tall block gets
                // fully rounded ends.
                MeloSkeletonBlock(modifier = Modifier.fillMaxWidth().height(48.dp), shape = RoundedCornerShape(50))
                MeloSkeletonLine(widthFraction = 0.8f)
            }
        }
    }
}

@Composable
fun SecuritySessionPageSkeleton() {
    MeloSkeletonRegion(
        id = "security-session-page",
        modifier = Modifier.fillMaxWidth(),
    ) {
        // These two heading lines sit directly in the region, outside any card, above the list of
        // five rows.
        MeloSkeletonLine(widthFraction = 0.72f, height = 26.dp)
        MeloSkeletonLine(widthFraction = 0.52f)
        MeloSkeletonCard {
            repeat(5) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = if (it == 0) 0.dp else 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        MeloSkeletonLine(widthFraction = 0.48f)
                        MeloSkeletonLine(widthFraction = 0.72f)
                    }
                    // This line has no weight, so Row measures it first and gives the weighted
                    // column the width that remains.
                    MeloSkeletonLine(widthFraction = 0.22f)
                }
            }
        }
    }
}
