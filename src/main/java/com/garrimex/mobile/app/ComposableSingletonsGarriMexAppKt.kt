package com.garrimex.mobile.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import com.garrimex.mobile.core.ui.GarriMexLoadingSurface
import com.garrimex.mobile.feature.auth.MeloWelcomePoster

/**
 * Composable lambdas that capture nothing, each kept as one shared instance; tracked = false
 * because nothing captured can change.
 */
object `ComposableSingletons$GarriMexAppKt` {
    /**
     * Passes both arguments through unchanged, so callers must give the Modifier first and the
     * Boolean second.
     */
    // Lambdas with parameters are plain composable lambdas: wrapped in composableLambdaInstance they fail their
    // arity cast.
    internal val `lambda$_1132304168`: @Composable (Modifier, Boolean) -> Unit = { mod: Modifier, reduced: Boolean ->
        MeloWelcomePoster(mod, reduced)
    }

    internal val `lambda$1765634438`: @Composable () -> Unit = composableLambdaInstance(
        key = 1765634438,
        tracked = false
    ) @Composable {
        // Fixed text with no inputs, so one shared instance serves every caller.
        Text("Platform rankings unavailable")
    } as @Composable () -> Unit

    internal val `lambda$1046902468`: @Composable () -> Unit = composableLambdaInstance(
        key = 1046902468,
        tracked = false
    ) @Composable {
        Text("Track rankings unavailable")
    } as @Composable () -> Unit

    // Receiver lambda for a RowScope content slot (e.g. a TextButton label).
    internal val `lambda$_893378261`: @Composable RowScope.() -> Unit = {
        Text("Back to dashboard")
    }

    internal val `lambda$808051649`: @Composable () -> Unit = composableLambdaInstance(
        key = 808051649,
        tracked = false
    ) @Composable {
        // fillMaxSize lets the loading surface cover the whole slot while the workspace loads.
        GarriMexLoadingSurface(label = "Loading release workspace", modifier = Modifier.fillMaxSize())
    } as @Composable () -> Unit
}
