/*
 * Suspending wrapper that moves the given sheet state to its partially expanded value.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun partialExpandSheet(sheetState: SheetState) {
    sheetState.partialExpand()
}
