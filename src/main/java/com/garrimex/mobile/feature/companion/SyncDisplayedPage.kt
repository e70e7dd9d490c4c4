package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState

suspend fun syncDisplayedPage(
    tab: LibraryTab,
    grid: LazyGridState,
    displayedPage: MutableState<Int?>,
) {
    // With no current page, displayedPage is left unchanged.
    val currentPage = tab.page?.page?.currentPage ?: return
    // Jump back to the top when a different page than the shown one arrives
    if (displayedPage.value != null) {
        val shown = displayedPage.value
        if (shown == null || shown != currentPage) {
            grid.scrollToItem(0)
        }
    }
    displayedPage.value = currentPage
}
