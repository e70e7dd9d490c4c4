/*
 * Holds two cached composable lambdas that together draw a skeleton placeholder: the outer one
 * renders a MeloSkeletonCard whose column content is the inner lambda, a single skeleton line at
 * 80% width.
 */
package com.garrimex.mobile.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.garrimex.mobile.core.ui.MeloSkeletonCard
import com.garrimex.mobile.core.ui.MeloSkeletonLine

object `ComposableSingletons$ReleaseIntakeHostKt` {
    // Receiver lambda for the ColumnScope content of MeloSkeletonCard.
    internal val `lambda$715837605`: @Composable ColumnScope.() -> Unit = composableLambdaInstance(
        key = 715837605,
        tracked = false
    ) @Composable { _: ColumnScope ->
        MeloSkeletonLine(widthFraction = 0.8f)
    } as @Composable ColumnScope.() -> Unit

    internal val `lambda$_143545841`: @Composable () -> Unit = composableLambdaInstance(
        key = -143545841,
        tracked = false
    ) @Composable {
        // Passes the stored inner field rather than a new lambda, so every composition hands the
        // card the same instance.
        MeloSkeletonCard(content = `ComposableSingletons$ReleaseIntakeHostKt`.`lambda$715837605`)
    } as @Composable () -> Unit
}
