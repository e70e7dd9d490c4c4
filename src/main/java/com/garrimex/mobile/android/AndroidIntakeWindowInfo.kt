package com.garrimex.mobile.android

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import com.garrimex.mobile.feature.releaseintake.IntakeWindowSnapshot

/**
 * The activity window's size in dp for the intake layouts, measured again whenever the
 * configuration changes (rotation, resizing, a fold). No hinge is reported, so the window counts
 * as a plain, unfolded one.
 */
@Composable
internal fun rememberAndroidIntakeWindowInfo(activity: Activity): IntakeWindowSnapshot {
    val configuration = LocalConfiguration.current
    return remember(activity, configuration) {
        val bounds = activity.windowManager.currentWindowMetrics.bounds
        val density = activity.resources.displayMetrics.density
        IntakeWindowSnapshot(
            widthDp = bounds.width() / density,
            heightDp = bounds.height() / density,
        )
    }
}
