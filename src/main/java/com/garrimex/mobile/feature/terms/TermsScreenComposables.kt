/*
 * Draws a loading placeholder for the terms screen from skeleton lines, blocks and cards,
 * alongside two small helpers for a lazy-list gap and an accept label. TermsSkeletonScreen stacks
 * four header lines, then two rows of cards filled by SkeletonCardContent, then one card filled by
 * SkeletonCardLines, then two full-width blocks. All of this sits in a padded column that scrolls
 * and keeps 16.dp between items.
 */
package com.garrimex.mobile.feature.terms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garrimex.mobile.core.ui.MeloSkeletonBlock
import com.garrimex.mobile.core.ui.MeloSkeletonCard
import com.garrimex.mobile.core.ui.MeloSkeletonLine
import com.garrimex.mobile.core.ui.GarriMexSpacing

/**
 * The LazyItemScope receiver lets this be called only inside a lazy list item, where it adds a
 * fixed 48.dp gap.
 */
@Composable
private fun LazyItemScope.TermsSpacerItem() {
    Spacer(Modifier.height(48.dp))
}

/**
 * The RowScope receiver limits calls to a Row; the text keeps the labelLarge style but shrinks it
 * to 9.sp on an 11.sp line height.
 */
@Composable
private fun RowScope.AcceptButtonLabel() {
    Text(
        "Accept and continue",
        style = MaterialTheme.typography.labelLarge.copy(fontSize = 9.sp, lineHeight = 11.sp),
    )
}

/**
 * Fills one small card with a 31.dp square block, then three lines, the first drawn 16.dp tall.
 */
@Composable
private fun ColumnScope.SkeletonCardContent() {
    MeloSkeletonBlock(Modifier.size(31.dp))
    MeloSkeletonLine(fraction = .65f, height = 16.dp)
    MeloSkeletonLine()
    MeloSkeletonLine(fraction = .75f)
}

@Composable
private fun ColumnScope.SkeletonCardLines() {
    MeloSkeletonLine(fraction = .55f, height = 18.dp)
    // index runs 0 to 5, so the first five lines get fraction 1f and only the last gets .64f.
    repeat(6) { index ->
        MeloSkeletonLine(fraction = if (index == 5) .64f else 1f)
    }
}

@Composable
private fun TermsSkeletonScreen() {
    // Padding comes after verticalScroll, so it sits inside the scrolled content and moves with
    // it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(GarriMexSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        MeloSkeletonLine(fraction = .40f, height = 12.dp)
        MeloSkeletonLine(fraction = .68f, height = 28.dp)
        MeloSkeletonLine()
        MeloSkeletonLine(fraction = .82f)
        repeat(2) { row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs),
                verticalAlignment = Alignment.Top,
            ) {
                // First row holds two cards, second row a single one
                repeat(if (row == 0) 2 else 1) {
                    // weight(1f) splits the row's space equally, so the two first-row cards take
                    // half each and the lone second-row card takes it all; heightIn keeps every
                    // card at least 128.dp tall.
                    MeloSkeletonCard(
                        modifier = Modifier.weight(1f).heightIn(min = 128.dp),
                        content = {
                            SkeletonCardContent()
                        },
                    )
                }
            }
        }
        MeloSkeletonCard(
            content = {
                SkeletonCardLines()
            },
        )
        MeloSkeletonBlock(Modifier.fillMaxWidth().height(54.dp))
        MeloSkeletonBlock(Modifier.fillMaxWidth().height(52.dp))
    }
}
