/*
 * Builds loading placeholders for growth, chat, support and Muziclink screens out of the shared
 * skeleton primitives: lines, blocks, rows and cards. Most entry points wrap their content in a
 * MeloSkeletonRegion keyed by a string id; ThreadSkeletonBody and ThreadComposerSkeleton open
 * none, so their pieces go straight into the caller's layout. The Muziclink detail and report
 * skeletons share one private body, so editing MuziclinkReportBones changes both.
 * GrowthCompatibilitySkeleton picks a variant from a screen semantic's id.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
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
import com.garrimex.mobile.core.ui.StudioCard

/**
 * The id names the region and also switches on extras. Only the exact id "chat-inbox" adds two
 * text lines at the top and a 48dp bar with 24dp corners at the bottom. The search flag adds a
 * 48dp field, and the intro flag adds a card. For example, id "chat-inbox" with search=true and
 * intro=false gives 2 lines, the field, 4 row/divider pairs and the bar, which is 11 children
 * spaced 16dp apart.
 */
@Composable
fun GrowthListSkeleton(
    id: String,
    search: Boolean,
    intro: Boolean,
) {
    MeloSkeletonRegion(id, modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            if (id == "chat-inbox") {
                MeloSkeletonLine(widthFraction = 0.96f, height = 12.dp)
                MeloSkeletonLine(widthFraction = 0.72f, height = 12.dp)
            }
            if (search) {
                MeloSkeletonBlock(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(7.dp),
                )
            }
            if (intro) {
                MeloSkeletonCard {
                    MeloSkeletonLine(widthFraction = 0.72f, height = 17.dp)
                    MeloSkeletonLine(widthFraction = 0.96f, height = 12.dp)
                    MeloSkeletonLine(widthFraction = 0.88f, height = 12.dp)
                    MeloSkeletonBlock(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(38.dp),
                        shape = RoundedCornerShape(8.dp),
                    )
                }
            }
            // Each row is followed by a 1dp full-width block that acts as a divider. The Column's
            // 16dp spacing also falls between a row and its own divider.
            repeat(4) {
                MeloSkeletonRow(
                    Modifier
                        .heightIn(min = 64.dp)
                        .padding(horizontal = 4.dp),
                    0.dp,
                    showTrailing = true,
                )
                MeloSkeletonBlock(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp),
                )
            }
            if (id == "chat-inbox") {
                MeloSkeletonBlock(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(24.dp),
                )
            }
        }
    }
}

/**
 * The more flag switches both the region id and the card count: 2 cards when appending a next
 * page, 5 on first load.
 */
@Composable
fun MuziclinkLibrarySkeleton(more: Boolean = false) {
    MeloSkeletonRegion(
        id = if (more) "muziclink-next-page" else "muziclink-library",
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            repeat(if (more) 2 else 5) {
                StudioCard(
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) takes whatever width is left after the 16dp spacer and the
                        // 34dp trailing block, so only the leading bar stretches.
                        MeloSkeletonBlock(
                            modifier = Modifier
                                .weight(1f)
                                .height(14.dp),
                        )
                        Spacer(Modifier.width(16.dp))
                        MeloSkeletonBlock(
                            modifier = Modifier.width(34.dp).height(14.dp),
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun MuziclinkDetailSkeleton() {
    MeloSkeletonRegion("muziclink-detail", modifier = Modifier.fillMaxWidth()) { MuziclinkReportBones() }
}

@Composable
fun MuziclinkReportSkeleton() {
    MeloSkeletonRegion("muziclink-report", modifier = Modifier.fillMaxWidth()) { MuziclinkReportBones() }
}

/**
 * This body has no Column of its own. How its two tile rows and two cards stack depends on the
 * content scope of the region that calls it.
 */
@Composable
private fun MuziclinkReportBones() {
    // The two outer rows of two weighted cards each form a 2×2 grid of equal-width tiles.
    repeat(2) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            repeat(2) {
                MeloSkeletonCard(
                    modifier = Modifier.weight(1f),
                ) {
                    MeloSkeletonBlock(
                        modifier = Modifier.fillMaxWidth().height(17.dp),
                    )
                    MeloSkeletonLine(widthFraction = 0.66f, height = 17.dp)
                    // Padding comes before fillMaxWidth(2/3f), so the 2dp gap sits above the block
                    // and the width fraction still measures the full available width.
                    MeloSkeletonBlock(
                        modifier = Modifier.padding(top = 2.dp).fillMaxWidth(2 / 3f).height(12.dp),
                    )
                }
            }
        }
    }
    MeloSkeletonCard {
        MeloSkeletonLine(widthFraction = 1 / 3f, height = 20.dp)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Four nested cards with equal weight split the outer card's width, minus three 12dp
            // gaps, into quarters.
            repeat(4) {
                MeloSkeletonCard(
                    modifier = Modifier.weight(1f),
                ) {
                    MeloSkeletonLine(widthFraction = 0.8f, height = 12.dp)
                    MeloSkeletonLine(widthFraction = 0.5f, height = 22.dp)
                    MeloSkeletonLine(widthFraction = 0.7f, height = 10.dp)
                }
            }
        }
    }
    MeloSkeletonCard {
        MeloSkeletonLine(widthFraction = 0.25f, height = 20.dp)
        MeloSkeletonLine(widthFraction = 1f, height = 12.dp)
        MeloSkeletonLine(widthFraction = 0.9f, height = 12.dp)
    }
}

@Composable
fun SupportHubSkeleton() {
    MeloSkeletonRegion("support-hub", modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // The bottom padding adds to the Column's 16dp spacing, leaving 32dp below this card.
            MeloSkeletonCard(
                modifier = Modifier.padding(bottom = 16.dp),
            ) {
                MeloSkeletonLine(widthFraction = 0.4f, height = 20.dp)
                MeloSkeletonLine(widthFraction = 1f, height = 12.dp)
                MeloSkeletonLine(widthFraction = 0.6f, height = 12.dp)
                MeloSkeletonRow(showTrailing = true)
            }
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                repeat(3) {
                    // Delays of it * 140 stagger the three rows' animation at 0, 140 and 280 ms.
                    MeloSkeletonRow(animationDelayMillis = it * 140)
                    MeloSkeletonBlock(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp),
                    )
                }
            }
            // A 99dp corner on a 48dp-high block exceeds half the height, so Compose scales the
            // corners down and the ends render as a pill.
            MeloSkeletonBlock(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                shape = RoundedCornerShape(99.dp),
            )
            repeat(3) {
                MeloSkeletonCard {
                    MeloSkeletonLine(widthFraction = 0.85f, height = 14.dp)
                    MeloSkeletonLine(widthFraction = 0.55f, height = 10.dp)
                }
            }
        }
    }
}

/**
 * This emits one header card and three message cards with no region and no container of its own.
 * Their spacing and arrangement come from the caller.
 */
@Composable
fun ThreadSkeletonBody() {
    MeloSkeletonCard {
        MeloSkeletonLine(widthFraction = 0.45f, height = 18.dp)
        MeloSkeletonLine(widthFraction = 0.8f, height = 12.dp)
    }
    repeat(3) { MessageSkeletonCard() }
}

@Composable
private fun MessageSkeletonCard() {
    MeloSkeletonCard {
        MeloSkeletonLine(widthFraction = 0.9f, height = 12.dp)
        MeloSkeletonLine(widthFraction = 0.75f, height = 12.dp)
        MeloSkeletonLine(widthFraction = 0.4f, height = 10.dp)
    }
}

@Composable
fun OlderMessagesSkeleton() {
    MeloSkeletonRegion("chat-older-messages", modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The centered Row keeps the fixed 120dp bar in the middle of the full width.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                MeloSkeletonBlock(
                    modifier = Modifier.width(120.dp).height(12.dp),
                )
            }
            // These cards repeat MessageSkeletonCard's three lines and sizes exactly. A change to
            // one shape is not reflected in the other.
            repeat(3) {
                MeloSkeletonCard {
                    MeloSkeletonLine(widthFraction = 0.9f, height = 12.dp)
                    MeloSkeletonLine(widthFraction = 0.75f, height = 12.dp)
                    MeloSkeletonLine(widthFraction = 0.4f, height = 10.dp)
                }
            }
        }
    }
}

/**
 * This opens no region, only a Column of a 56dp block and a 48dp block with 24dp corners, spaced
 * 8dp apart.
 */
@Composable
fun ThreadComposerSkeleton() {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        MeloSkeletonBlock(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            shape = RoundedCornerShape(10.dp),
        )
        MeloSkeletonBlock(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(24.dp),
        )
    }
}

/**
 * "PI7" maps to the first-page library skeleton, because more defaults to false, and "PA8" maps to
 * the report skeleton. Any other id, including an empty one, falls to the "growth" region with
 * four default rows.
 */
@Composable
fun GrowthCompatibilitySkeleton(semantic: GrowthScreenSemantic) {
    // Muziclink screens have dedicated skeletons; every other screen gets the generic growth region.
    when (semantic.id) {
        "PI7" -> MuziclinkLibrarySkeleton()
        "PA8" -> MuziclinkReportSkeleton()
        else -> MeloSkeletonRegion("growth", modifier = Modifier.fillMaxWidth()) {
            repeat(4) { MeloSkeletonRow() }
        }
    }
}
