/*
 * Loads one library page, optionally after a 300 ms debounce, dispatches a Completed event, and
 * writes the items only while the state's current query still matches the request.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.coroutines.delay

internal suspend fun CompanionScreenModel.libraryLoad(request: LibraryRequest, requestGeneration: Long) {
    if (request.debounce) delay(300)
    val page = repository.library(request.query, request.page)
    // A generation change during the load drops the result, event included.
    if (requestGeneration != generation) {
        return
    }
    onEvent(CompanionEvent.Library(LibraryEvent.Completed(request, page)))
    if (mutableState.value.library.current.query == request.query) {
        update { it.copy(libraryError = null, downloads = LoadState.Data(page.items, page.page)) }
    }
}
