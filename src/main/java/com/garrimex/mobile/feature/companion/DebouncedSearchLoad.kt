/*
 * Runs one debounced search page load. It waits 300 ms, checks that the request is still current,
 * queries the repository, and checks again before writing the results into state, so a newer
 * request arriving during the wait or the network call wins.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.coroutines.delay

internal suspend fun CompanionScreenModel.debouncedSearchLoad(
    effect: CompanionEffect,
    targetPage: Int,
    requestGeneration: Long,
    requestVersion: Long,
) {
    delay(300)
    if (
        !runCurrentRequestForEffect(
            requestGeneration = requestGeneration,
            requestVersion = requestVersion,
            effect = effect,
            targetPage = targetPage,
        )
    ) {
        return
    }
    // The effect must be a DebouncedSearch; any other effect fails this cast.
    val search = effect as CompanionEffect.DebouncedSearch
    // A blank query returns without touching state, so earlier results stay shown.
    if (search.query.isBlank()) {
        return
    }
    val page = repository.search(search.query, search.types, targetPage)
    // This second check drops results that arrive after a newer request has started.
    if (
        runCurrentRequestForEffect(
            requestGeneration = requestGeneration,
            requestVersion = requestVersion,
            effect = effect,
            targetPage = targetPage,
        )
    ) {
        update { it.copy(searchPageFailure = null, searchResults = LoadState.Data(page.items, page.page)) }
    }
}
