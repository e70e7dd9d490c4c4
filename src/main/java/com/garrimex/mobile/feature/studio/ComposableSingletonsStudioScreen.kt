package com.garrimex.mobile.feature.studio

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Stable lambda instances for the studio screen so Compose does not treat new lambda
 * instances as unstable across recompositions.
 */
internal object ComposableSingletonsStudioScreen {
    /**
     * Created once with the object, so every call to the getter returns this same instance.
     */
    private val lambda976202798: @Composable () -> Unit = {
        StudioGlyph(
            kind = StudioGlyphKind.Bell,
            modifier = Modifier.padding(end = 8.dp).size(18.dp),
            color = MaterialTheme.colorScheme.onPrimary,
        )
    }

    /**
     * Callers get an unchanged lambda on every recomposition, so Compose sees no new content.
     */
    fun getLambda976202798(): @Composable () -> Unit = lambda976202798
}
