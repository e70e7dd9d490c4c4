/*
 * Shows support content in a modal whose form depends on window width: at 600 dp or wider it is a
 * centered dialog card, and on narrower windows it is a full-width bottom sheet. Both paths send
 * dismissal through one guard that calls onDismiss only while dismissEnabled is true. The caller's
 * content is placed unchanged inside whichever container is used.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.garrimex.mobile.app.LocalStudioWindowWidthDp
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.MeloModalBottomSheet
import com.garrimex.mobile.core.ui.meloGlass

@Composable
internal fun SupportModal(
    onDismiss: () -> Unit,
    dismissEnabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    // These are kept as updated state so that requestDismiss and the sheet's confirmValueChange,
    // which may be captured only once, still read the latest flag and callback after recomposition
    // instead of the values from the first composition.
    val currentDismissEnabled by rememberUpdatedState(dismissEnabled)
    val currentOnDismiss by rememberUpdatedState(onDismiss)
    val requestDismiss = {
        if (currentDismissEnabled) {
            currentOnDismiss()
        }
    }
    if (LocalStudioWindowWidthDp.current >= 600) {
        // A positive bottom IME inset means the keyboard is showing. In that case the outer
        // vertical padding and the card's top padding drop to zero to leave more room.
        val imeVisible = WindowInsets.ime.getBottom(LocalDensity.current) > 0
        Dialog(
            onDismissRequest = requestDismiss,
            properties = supportDialogProperties(),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .then(promotionDialogScrim())
                    .windowInsetsPadding(WindowInsets.safeDrawing)
                    .imePadding()
                    .padding(horizontal = 16.dp, vertical = if (imeVisible) 0.dp else 16.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The card's width is capped at 560 dp, so on a 900 dp window it stays 560 dp wide
                // and the Box centers it.
                Column(
                    modifier = Modifier
                        .widthIn(max = 560.dp)
                        .fillMaxWidth()
                        .meloGlass(RoundedCornerShape(28.dp), MeloGlassKind.Sheet)
                        .padding(top = if (imeVisible) 0.dp else 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    content = { content() },
                )
            }
        }
    } else {
        MeloModalBottomSheet(
            onDismissRequest = requestDismiss,
            sheetState = rememberModalBottomSheetState(
                skipPartiallyExpanded = true,
                confirmValueChange = { value -> value != SheetValue.Hidden || currentDismissEnabled },
            ),
            canDismiss = dismissEnabled,
            content = { content() },
        )
    }
}
