/*
 * Refetches library pages 1 through throughPage in order, merging items by id, and aborts once the
 * request is superseded.
 */
package com.garrimex.mobile.feature.growth

import java.util.concurrent.CancellationException

internal suspend fun PromotionComponent.fetchWindowLibrary(throughPage: Int, request: PromotionState, filters: PromotionFilters): PromotionLibrary {
    var result: PromotionLibrary? = null
    for (page in 1..throughPage) {
        if (!sameLibraryRequest(mutable.value, request)) throw CancellationException("Superseded library window")
        val nextPage = fetchLibrary(filters.copy(page = page))
        require(nextPage.page.currentPage == page)
        // When an id repeats, the earlier copy is kept.
        result = nextPage.copy(items = (result?.items.orEmpty() + nextPage.items).distinctBy { it.id })
        if (!nextPage.page.hasNextPage) break
    }
    // Throws when throughPage is below 1.
    return requireNotNull(result)
}
