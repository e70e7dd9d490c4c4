/*
 * Provides the skeleton placeholders for the finance loading screens as composable lambdas, each
 * stored once in a private val and exposed through a public getter that returns that same value.
 * Most lambdas run in a ColumnScope and stack skeleton lines, blocks and rows from the core UI
 * helpers. Two take no receiver, and one of them is the content of every tile in the tile grid.
 * One runs in a BoxWithConstraintsScope and picks its layout from the available width. Some
 * lambdas call the withdrawal and ranking skeleton composables, so what they draw depends on those
 * functions.
 */
package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.MeloGlassSurface
import com.garrimex.mobile.core.ui.MeloSkeletonBlock
import com.garrimex.mobile.core.ui.MeloSkeletonLine
import com.garrimex.mobile.core.ui.MeloSkeletonRow

/** Shared skeleton contents used by the finance loading placeholders. */
internal object `ComposableSingletons$FinanceSkeletonsKt` {
    /**
     * Three stacked lines: a tall 34dp line between two 12dp lines, each with a different
     * first-argument fraction.
     */
    private val balancePanelContent: @Composable ColumnScope.() -> Unit = {
        MeloSkeletonLine(0.42f, height = 12.dp)
        MeloSkeletonLine(0.65f, height = 34.dp)
        MeloSkeletonLine(0.53f, height = 12.dp)
    }

    /**
     * Reads maxWidth from its BoxWithConstraintsScope receiver. A width of exactly 700dp takes the
     * side-by-side branch because the check is greater-or-equal.
     */
    private val withdrawalLayout: @Composable BoxWithConstraintsScope.() -> Unit = {
        // Wide screens show controls and history side by side, narrow ones stack them.
        if (maxWidth >= 700.dp) {
            Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                // Both columns carry weight 1f, so after the 20dp gap they split the row's width
                // equally; a 760dp row gives each column 370dp.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    FinanceWithdrawalControlsSkeleton()
                }
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    FinanceWithdrawalHistorySkeleton()
                }
            }
        } else {
            // The narrow branch draws the same two skeletons, controls above history, with a 12dp
            // gap between them.
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                FinanceWithdrawalControlsSkeleton()
                FinanceWithdrawalHistorySkeleton()
            }
        }
    }

    private val transactionRowsContent: @Composable ColumnScope.() -> Unit = {
        repeat(6) {
            // Six identical placeholder rows. heightIn sets only a 72dp minimum, so a row can grow
            // taller if its content needs more room.
            MeloSkeletonRow(Modifier.heightIn(min = 72.dp), 0.dp, 3, true)
        }
    }

    /**
     * A title line over a full-width 112dp block with 3dp corners.
     */
    private val chartPanelContent: @Composable ColumnScope.() -> Unit = {
        MeloSkeletonLine(0.64f, height = 18.dp)
        MeloSkeletonBlock(Modifier.fillMaxWidth().height(112.dp), RoundedCornerShape(3.dp))
    }

    private val headerPanelContent: @Composable ColumnScope.() -> Unit = {
        MeloSkeletonLine(0.32f, height = 16.dp)
        MeloSkeletonLine(0.72f, height = 18.dp)
        MeloSkeletonLine(0.46f, height = 12.dp)
    }

    /**
     * Has the same two heading lines as rankingListPanelContent, but its rows come from
     * FinanceRankingRowsSkeleton instead of being drawn here.
     */
    private val rankingPanelContent: @Composable ColumnScope.() -> Unit = {
        MeloSkeletonLine(0.42f, height = 16.dp)
        MeloSkeletonLine(0.66f, height = 12.dp)
        FinanceRankingRowsSkeleton()
    }

    private val rankingListPanelContent: @Composable ColumnScope.() -> Unit = {
        MeloSkeletonLine(0.42f, height = 16.dp)
        MeloSkeletonLine(0.66f, height = 12.dp)
        repeat(3) {
            // Each of the three rows is at least 56dp high, with its children centred vertically
            // and spaced 12dp apart.
            Row(
                Modifier.fillMaxWidth().heightIn(min = 56.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                MeloSkeletonBlock(Modifier.size(18.dp, 12.dp))
                // The 18x12dp and 40x12dp blocks keep fixed sizes. weight(1f) gives this column
                // all the width left after them and the two 12dp gaps, and it holds three lines of
                // falling fraction.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    MeloSkeletonLine(0.88f)
                    MeloSkeletonLine(0.64f, height = 12.dp)
                    MeloSkeletonLine(0.5f, height = 12.dp)
                }
                MeloSkeletonBlock(Modifier.size(40.dp, 12.dp))
            }
        }
    }

    /**
     * The 48dp full-width block uses RoundedCornerShape(50), a percentage of its size, so both
     * ends are fully rounded like a pill button.
     */
    private val actionPanelContent: @Composable ColumnScope.() -> Unit = {
        MeloSkeletonLine(0.48f, height = 18.dp)
        MeloSkeletonLine(0.72f, height = 12.dp)
        MeloSkeletonBlock(Modifier.fillMaxWidth().height(48.dp), RoundedCornerShape(50))
    }

    /**
     * Alternates line pairs with field blocks: two lines, a 56dp block, two lines, an 88dp block,
     * two lines, then a pill-shaped 48dp block with the same 50 percent corners as
     * actionPanelContent.
     */
    private val withdrawalFormContent: @Composable ColumnScope.() -> Unit = {
        MeloSkeletonLine(0.58f, height = 18.dp)
        MeloSkeletonLine(0.22f, height = 12.dp)
        MeloSkeletonBlock(Modifier.fillMaxWidth().height(56.dp), RoundedCornerShape(16.dp))
        MeloSkeletonLine(0.66f, height = 12.dp)
        MeloSkeletonLine(0.55f, height = 12.dp)
        MeloSkeletonBlock(Modifier.fillMaxWidth().height(88.dp), RoundedCornerShape(16.dp))
        MeloSkeletonLine(0.78f, height = 12.dp)
        MeloSkeletonLine(0.9f, height = 12.dp)
        MeloSkeletonBlock(Modifier.fillMaxWidth().height(48.dp), RoundedCornerShape(50))
    }

    /**
     * One 18dp heading line followed by three rows, each at least 56dp high.
     */
    private val historyPanelContent: @Composable ColumnScope.() -> Unit = {
        MeloSkeletonLine(0.6f, height = 18.dp)
        repeat(3) {
            MeloSkeletonRow(Modifier.heightIn(min = 56.dp), 0.dp, 3)
        }
    }

    private val detailRowsContent: @Composable ColumnScope.() -> Unit = {
        MeloSkeletonLine(0.5f, height = 20.dp)
        repeat(2) {
            // Uses named arguments and leaves the modifier at MeloSkeletonRow's default. Two rows
            // follow the 20dp heading line.
            MeloSkeletonRow(leadingSize = 0.dp, lines = 4)
        }
    }

    /**
     * Takes no receiver because MeloGlassSurface receives it as plain content. The 8dp padding
     * keeps the lines off the tile edge, and heightIn keeps each tile at least 68dp tall.
     */
    private val glassTileContent: @Composable () -> Unit = {
        Column(
            Modifier.fillMaxWidth().heightIn(min = 68.dp).padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Index 0 gets fraction 0.65 and indexes 1 and 2 get 0.85, so the first line differs
            // from the other two.
            repeat(3) { index ->
                MeloSkeletonLine(if (index == 0) 0.65f else 0.85f, height = 10.dp)
            }
        }
    }

    private val tileGridPanelContent: @Composable ColumnScope.() -> Unit = {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the heading line take whatever row width remains after the fixed
            // 48x28dp block and the 12dp gap.
            MeloSkeletonLine(0.8f, Modifier.weight(1f), 28.dp)
            MeloSkeletonBlock(Modifier.size(48.dp, 28.dp), RoundedCornerShape(10.dp))
        }
        // Four rows of three glass tiles.
        repeat(4) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                repeat(3) {
                    // weight(1f) on each surface splits a row into three equal tiles after its two
                    // 8dp gaps. The same glassTileContent value fills all twelve tiles.
                    MeloGlassSurface(Modifier.weight(1f), RoundedCornerShape(12.dp), content = glassTileContent)
                }
            }
        }
        MeloSkeletonLine(0.88f, height = 12.dp)
    }

    /**
     * A large 28dp line between two 12dp lines.
     */
    private val statPanelContent: @Composable ColumnScope.() -> Unit = {
        MeloSkeletonLine(0.5f, height = 12.dp)
        MeloSkeletonLine(0.7f, height = 28.dp)
        MeloSkeletonLine(0.8f, height = 12.dp)
    }

    private val itemRowsContent: @Composable ColumnScope.() -> Unit = {
        repeat(3) {
            // Rows are at least 84dp tall. Compared with transactionRowsContent, the second
            // argument here is 48.dp instead of 0.dp and the fourth is false instead of true.
            MeloSkeletonRow(Modifier.heightIn(min = 84.dp), 48.dp, 3, false)
        }
    }

    private val notePanelContent: @Composable ColumnScope.() -> Unit = {
        MeloSkeletonLine(0.94f, height = 12.dp)
        MeloSkeletonLine(0.68f, height = 12.dp)
    }

    /**
     * A centred 48dp block with 14dp corners above one line, in a tile at least 112dp tall with
     * 8dp padding. It has no receiver, so it fits wherever plain composable content is expected.
     */
    private val iconTileContent: @Composable () -> Unit = {
        Column(
            Modifier.fillMaxWidth().heightIn(min = 112.dp).padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            MeloSkeletonBlock(Modifier.size(48.dp), RoundedCornerShape(14.dp))
            MeloSkeletonLine(0.8f, height = 12.dp)
        }
    }

    /**
     * Two label-and-field pairs, each a 12dp line over a full-width 56dp block with 16dp corners.
     */
    private val fieldsPanelContent: @Composable ColumnScope.() -> Unit = {
        repeat(2) {
            MeloSkeletonLine(0.56f, height = 12.dp)
            MeloSkeletonBlock(Modifier.fillMaxWidth().height(56.dp), RoundedCornerShape(16.dp))
        }
    }

    private val hintPanelContent: @Composable ColumnScope.() -> Unit = {
        MeloSkeletonLine(0.9f, height = 12.dp)
        MeloSkeletonLine(0.74f, height = 12.dp)
    }

    /**
     * Wraps its items in an inner full-width column so they can be centred horizontally with 12dp
     * spacing. It ends with a 68x20dp pill-shaped block.
     */
    private val profilePanelContent: @Composable ColumnScope.() -> Unit = {
        Column(
            Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            MeloSkeletonBlock(Modifier.size(48.dp), RoundedCornerShape(14.dp))
            MeloSkeletonLine(0.5f, height = 24.dp)
            MeloSkeletonLine(0.35f)
            MeloSkeletonBlock(Modifier.size(68.dp, 20.dp), RoundedCornerShape(50))
        }
    }

    private val footerPanelContent: @Composable ColumnScope.() -> Unit = {
        MeloSkeletonLine(0.9f, height = 12.dp)
        MeloSkeletonLine(0.7f, height = 12.dp)
    }

    /**
     * Each getter below returns its field's value, so repeated calls return the same lambda
     * instance instead of building a new one. The getters differ only in which field and which
     * receiver type they return.
     */
    public fun `getLambda$_1241907344$shared_release`(): @Composable ColumnScope.() -> Unit {
        return tileGridPanelContent
    }

    public fun `getLambda$_1551385454$shared_release`(): @Composable ColumnScope.() -> Unit {
        return historyPanelContent
    }

    public fun `getLambda$_1875104361$shared_release`(): @Composable ColumnScope.() -> Unit {
        return footerPanelContent
    }

    public fun `getLambda$_1959964333$shared_release`(): @Composable ColumnScope.() -> Unit {
        return hintPanelContent
    }

    public fun `getLambda$_2000983820$shared_release`(): @Composable ColumnScope.() -> Unit {
        return withdrawalFormContent
    }

    public fun `getLambda$_2082952631$shared_release`(): @Composable ColumnScope.() -> Unit {
        return detailRowsContent
    }

    public fun `getLambda$_2114857799$shared_release`(): @Composable ColumnScope.() -> Unit {
        return statPanelContent
    }

    /**
     * The only getter with a BoxWithConstraintsScope receiver, so its lambda must be invoked from
     * BoxWithConstraints content.
     */
    public fun `getLambda$_217693370$shared_release`(): @Composable BoxWithConstraintsScope.() -> Unit {
        return withdrawalLayout
    }

    public fun `getLambda$_226607755$shared_release`(): @Composable ColumnScope.() -> Unit {
        return balancePanelContent
    }

    public fun `getLambda$_301063949$shared_release`(): @Composable ColumnScope.() -> Unit {
        return itemRowsContent
    }

    /**
     * Returns a receiverless lambda, like the getter for glassTileContent.
     */
    public fun `getLambda$_329135689$shared_release`(): @Composable () -> Unit {
        return iconTileContent
    }

    public fun `getLambda$_370945540$shared_release`(): @Composable ColumnScope.() -> Unit {
        return transactionRowsContent
    }

    public fun `getLambda$_750110422$shared_release`(): @Composable ColumnScope.() -> Unit {
        return notePanelContent
    }

    public fun `getLambda$1171684908$shared_release`(): @Composable ColumnScope.() -> Unit {
        return rankingListPanelContent
    }

    public fun `getLambda$1696098248$shared_release`(): @Composable ColumnScope.() -> Unit {
        return chartPanelContent
    }

    public fun `getLambda$1703476356$shared_release`(): @Composable ColumnScope.() -> Unit {
        return actionPanelContent
    }

    public fun `getLambda$381933146$shared_release`(): @Composable ColumnScope.() -> Unit {
        return headerPanelContent
    }

    public fun `getLambda$449160488$shared_release`(): @Composable () -> Unit {
        return glassTileContent
    }

    public fun `getLambda$540900476$shared_release`(): @Composable ColumnScope.() -> Unit {
        return profilePanelContent
    }

    public fun `getLambda$567262415$shared_release`(): @Composable ColumnScope.() -> Unit {
        return rankingPanelContent
    }

    public fun `getLambda$76966620$shared_release`(): @Composable ColumnScope.() -> Unit {
        return fieldsPanelContent
    }
}
