/*
 * Opens a bottom sheet: a sheet resting partially expanded is fully expanded, and any other
 * current value goes through show().
 */
package com.garrimex.mobile.core.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun expandOrShowSheet(sheetState: SheetState) {
    if (sheetState.currentValue == SheetValue.PartiallyExpanded) {
        sheetState.expand()
    } else {
        sheetState.show()
    }
}
