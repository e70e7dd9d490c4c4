/*
 * Extends content padding with a bottom inset shared through a composition local, either merged
 * into PaddingValues or applied as a Modifier. Both read the same local, which stays 0 dp unless
 * an ancestor provides a value.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * As a static local, changing the provided value recomposes the whole provided subtree, not just
 * the readers.
 */
val LocalStudioContentBottomInset: ProvidableCompositionLocal<Dp> = staticCompositionLocalOf { 0.dp }

@Composable
fun studioContentPadding(values: PaddingValues = PaddingValues(0.dp)): PaddingValues {
    val direction = LocalLayoutDirection.current
    // Start and end are resolved for the current layout direction, so right-to-left padding keeps
    // its sides. For example, a bottom of 8 dp with a 56 dp inset gives 64 dp.
    return PaddingValues(
        start = values.calculateStartPadding(direction),
        top = values.calculateTopPadding(),
        end = values.calculateEndPadding(direction),
        bottom = values.calculateBottomPadding() + LocalStudioContentBottomInset.current
    )
}

@Composable
fun Modifier.studioBottomClearance(): Modifier = padding(bottom = LocalStudioContentBottomInset.current)
