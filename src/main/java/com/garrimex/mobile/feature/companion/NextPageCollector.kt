package com.garrimex.mobile.feature.companion

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/** Requests the next page once the end of the list is reached and more pages can be loaded. */
internal class NextPageCollector(
    private val page: PageMeta?,
    private val loading: Boolean,
    private val pagedFailure: CompanionFailure?,
    private val next: State<(Int) -> Unit>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // While a failure is set, reaching the end requests nothing, so a failing page is not
        // re-requested.
        if (value && page != null && page.hasNextPage && !loading && pagedFailure == null) {
            // Reads the State on each emit, so the latest callback runs; page 2 requests 3.
            next.value(page.currentPage + 1)
        }
    }
}
