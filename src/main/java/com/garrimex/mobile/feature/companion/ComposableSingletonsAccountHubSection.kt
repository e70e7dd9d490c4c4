/*
 * Supplies fixed composable content for the account hub: two skeleton card bodies and two small
 * decorative icons. Each card wrapper hands a ColumnScope lambda from this object to
 * MeloSkeletonCard and reads that field only when it is composed, so the order of the fields does
 * not matter at initialization. The two icon lambdas differ only in glyph and in which side
 * carries the 6dp padding.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.ui.MeloSkeletonCard
import com.garrimex.mobile.core.ui.MeloSkeletonLine

// Stateless composable lambdas of the account hub section, created once and shared.
internal object `ComposableSingletons$AccountHubSectionKt` {
    // Three skeleton columns laid out in a row.
    // Written as a plain composable lambda: a receiver lambda inside composableLambdaInstance fails its arity cast.
    internal val `lambda$-2116519925`: @Composable ColumnScope.() -> Unit = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth()
            ) {
                // Each column takes weight(1f) from the enclosing Row, so the three columns share
                // equally the width left after the two 16dp gaps.
                repeat(3) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier.weight(1f)
                    ) {
                        // Each column stacks a 24dp-high line at 60% of its width over a thinner
                        // 12dp line at 80%, both centred.
                        MeloSkeletonLine(fraction = 0.6f, height = 24.dp)
                        MeloSkeletonLine(fraction = 0.8f, height = 12.dp)
                    }
                }
            }
    }

    /**
     * The key matches the field name, false leaves the lambda untracked, which suits content with
     * no state, and the cast narrows the returned wrapper to a plain composable function.
     */
    internal val `lambda$-355123211`: @Composable () -> Unit = composableLambdaInstance(
        -355123211,
        false,
        @Composable {
            MeloSkeletonCard(content = `lambda$-2116519925`)
        }
    ) as @Composable () -> Unit

    internal val `lambda$-1734097595`: @Composable () -> Unit = composableLambdaInstance(
        -1734097595,
        false,
        @Composable {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // skip it, and the end padding leaves a 6dp gap before whatever follows.
            Icon(
                imageVector = AccountGlyphs.edit,
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 6.dp)
                    .size(18.dp)
            )
        }
    ) as @Composable () -> Unit

    internal val `lambda$792977729`: @Composable () -> Unit = composableLambdaInstance(
        792977729,
        false,
        @Composable {
            // This is the same 18dp decorative icon, but padded at the start so it sits after the
            // content before it.
            Icon(
                imageVector = AccountGlyphs.arrowRight,
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 6.dp)
                    .size(18.dp)
            )
        }
    ) as @Composable () -> Unit

    // A short title line followed by three text lines, the last one shorter.
    // Written as a plain composable lambda: a receiver lambda inside composableLambdaInstance fails its arity cast.
    internal val `lambda$-1510855101`: @Composable ColumnScope.() -> Unit = {
            MeloSkeletonLine(fraction = 0.3f)
            repeat(3) { index ->
                MeloSkeletonLine(if (index == 2) 0.65f else 1f)
            }
    }

    internal val `lambda$-1025727571`: @Composable () -> Unit = composableLambdaInstance(
        -1025727571,
        false,
        @Composable {
            // The body draws a title line at 30% width, then lines at indices 0 and 1 at full
            // width and the line at index 2 at 65%.
            MeloSkeletonCard(content = `lambda$-1510855101`)
        }
    ) as @Composable () -> Unit
}
