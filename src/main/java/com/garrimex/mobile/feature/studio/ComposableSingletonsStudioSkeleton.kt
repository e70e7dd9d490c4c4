/*
 * Holds the studio skeleton placeholder content as lambdas created once and handed out by getters,
 * so each call returns the same instance. The outer lambda fills the screen with a
 * BoxWithConstraints whose content is the adaptive lambda. That lambda reads the available width
 * and places StudioHeroSkeleton and StudioBodySkeleton either side by side or stacked. The two
 * ColumnScope lambdas draw line, bar and row placeholders.
 */
package com.garrimex.mobile.feature.studio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.MeloSkeletonBlock
import com.garrimex.mobile.core.ui.MeloSkeletonLine
import com.garrimex.mobile.core.ui.MeloSkeletonRow
import com.garrimex.mobile.core.ui.studioBottomClearance

/**
 * Stable lambda instances for the skeleton layout so Compose does not treat new lambda
 * instances as unstable across recompositions.
 */
internal object ComposableSingletonsStudioSkeleton {
    /**
     * RoundedCornerShape(50) is a percentage, so on the 48dp bar each corner radius is 24dp, which
     * gives fully rounded pill ends.
     */
    private val lambda1865298266: @Composable ColumnScope.() -> Unit = {
        MeloSkeletonLine()
        MeloSkeletonLine(widthFraction = 0.76f)
        MeloSkeletonBlock(
            Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(50),
        )
    }

    /**
     * Each of the three rows gets 14dp above and below, so it takes its own height plus 28dp of
     * vertical space.
     */
    private val lambda292251343: @Composable ColumnScope.() -> Unit = {
        MeloSkeletonLine(widthFraction = 0.55f, height = 12.dp)
        repeat(3) {
            MeloSkeletonRow(
                modifier = Modifier.padding(vertical = 14.dp),
                leadingSize = 42.dp,
            )
        }
    }

    /**
     * maxWidth comes from BoxWithConstraintsScope: a 700dp-wide box takes the Row branch, and a
     * 699dp one takes the Column branch.
     */
    private val lambda1486598098: @Composable BoxWithConstraintsScope.() -> Unit = {
        // Wide: hero and body side by side in one scrolling row.
        if (maxWidth >= 700.dp) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    // Wide layout applies the top safe-drawing inset itself.
                    .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top))
                    .verticalScroll(rememberScrollState())
                    .studioBottomClearance()
                    .padding(20.dp),
                horizontalArrangement = Arrangement.spacedBy(28.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The equal weights split the width left after 40dp of horizontal padding and 28dp
                // of spacing: at 700dp, each side gets (700 - 40 - 28) / 2 = 316dp.
                StudioHeroSkeleton(modifier = Modifier.weight(1f))
                StudioBodySkeleton(modifier = Modifier.weight(1f))
            }
        } else {
            // Unlike the wide branch, this column applies no top inset and no outer padding, so
            // the hero spans edge to edge while only the body is inset by 20dp.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .studioBottomClearance(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                StudioHeroSkeleton(modifier = Modifier.fillMaxWidth())
                StudioBodySkeleton(
                    modifier = Modifier
                        .padding(horizontal = 20.dp)
                        .padding(top = 18.dp, bottom = 20.dp),
                )
            }
        }
    }

    /**
     * Properties initialize in declaration order, so this must stay below lambda1486598098;
     * declared earlier, it would capture that field before it is assigned.
     */
    private val lambda776602940: @Composable () -> Unit = {
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize(),
            content = lambda1486598098,
        )
    }

    fun getLambda1865298266(): @Composable ColumnScope.() -> Unit = lambda1865298266

    fun getLambda292251343(): @Composable ColumnScope.() -> Unit = lambda292251343

    fun getLambda1486598098(): @Composable BoxWithConstraintsScope.() -> Unit = lambda1486598098

    fun getLambda776602940(): @Composable () -> Unit = lambda776602940
}
