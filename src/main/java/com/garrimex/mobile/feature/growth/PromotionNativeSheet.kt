package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.MeloModalBottomSheet
import com.garrimex.mobile.core.ui.meloGlass

/**
 * The music-link bottom sheet: fully expanded, closed by close(); content is laid out in a column
 * capped at 640dp, so a weighted child takes the free height.
 */
@Composable
fun PromotionNativeSheet(
    close: () -> Unit,
    modifier: Modifier = Modifier,
    showDragHandle: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    MeloModalBottomSheet(
        onDismissRequest = close,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        dragHandle = if (showDragHandle) ({ androidx.compose.material3.BottomSheetDefaults.DragHandle() }) else null,
    ) {
        Column(modifier.fillMaxWidth().heightIn(max = 640.dp).padding(horizontal = 20.dp).padding(bottom = 34.dp)) {
            content()
        }
    }
}

/** Round glass close control of a music-link sheet. */
@Composable
fun PromotionSheetClose(contentDescription: String, onClose: () -> Unit) {
    IconButton(onClick = onClose, modifier = Modifier.size(48.dp).meloGlass(CircleShape, MeloGlassKind.Control)) {
        ChatGlyph("close", Modifier.size(20.dp), contentDescription, MaterialTheme.colorScheme.onSurface)
    }
}

/** Music-link glyphs ("copy", "share"); any other kind uses the share glyph. Decorative. */
@Composable
fun PromotionGlyph(kind: String, modifier: Modifier = Modifier, tint: Color = MaterialTheme.colorScheme.primary) {
    Icon(if (kind == "copy") Icons.Filled.ContentCopy else Icons.Filled.Share, null, modifier, tint = tint)
}

/** Picks the Myanmar text under the "my" locale, otherwise the English one. */
@Composable
fun promotionText(en: String, my: String): String = if (LocalMeloStrings.current.locale == "my") my else en
