/*
 * Suspending wrapper that animates the given sheet state to its fully expanded value.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun expandSheet(sheetState: SheetState) {
    sheetState.expand()
}
