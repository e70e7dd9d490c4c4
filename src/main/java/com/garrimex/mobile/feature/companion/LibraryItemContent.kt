/*
 * Draws one lazy-grid cell: it looks up the release at the index and shows its tile using the
 * tab's layout and the current category.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class LibraryItemContent(
    private val items: List<ReleaseCard>,
    private val tab: LibraryTab,
    private val state: LibraryState,
    private val onRelease: (ReleaseCard) -> Unit,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val release = items[index]
        // The click lambda is remembered per onRelease and release, so it is rebuilt only when
        // either of them changes.
        LibraryReleaseTile(
            release = release,
            layout = tab.layout,
            isMy = state.category == LibraryCategory.My,
            action = remember(onRelease, release) { { onRelease(release) } },
        )
    }
}
