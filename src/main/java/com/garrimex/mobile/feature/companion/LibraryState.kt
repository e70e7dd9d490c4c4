/*
 * Turns library screen events into a new immutable state that holds one LibraryTab per category
 * and an optional filter sheet. Each event passed to reduce yields a LibraryReduction with the
 * next state and, when a fetch is needed, a LibraryRequest built by load. Request ids come from
 * the shared sequence counter. A Completed result is applied only while its id and query still
 * match the tab's pending request, so late responses are dropped.
 */
package com.garrimex.mobile.feature.companion

data class LibraryState(
    val category: LibraryCategory = LibraryCategory.My,
    val tabs: Map<LibraryCategory, LibraryTab> = emptyMap(),
    val sheet: LibraryFilterSheet? = null,
    val sequence: Long = 0L,
) {
    /**
     * A category never visited falls back to a fresh tab whose query carries that category, so it
     * still has a query to load.
     */
    val current: LibraryTab get() = tabs[category] ?: LibraryTab(query = LibraryQuery(category))

    fun reduce(event: LibraryEvent): LibraryReduction = when (event) {
        LibraryEvent.Open -> load()
        is LibraryEvent.TabSelected -> copy(category = event.category, sheet = null).load()
        is LibraryEvent.SearchChanged -> {
            // Input and its revision always change, but a reload happens only when the normalized
            // query differs; scroll and page are then reset and the load is forced and debounced.
            val query = current.query.copy(search = event.value).normalized()
            val next = withTab(current.copy(input = event.value, inputRevision = current.inputRevision + 1))
            if (query == current.query) LibraryReduction(next) else next.withTab(next.current.copy(query = query, scroll = ScrollPosition(0, 0), page = null)).load(force = true, debounce = true)
        }
        is LibraryEvent.LayoutSelected -> LibraryReduction(withTab(current.copy(layout = event.layout)))
        is LibraryEvent.Scrolled -> LibraryReduction(withTab(current.copy(scroll = event.position)))

        is LibraryEvent.FiltersOpened -> LibraryReduction(copy(sheet = LibraryFilterSheet(event.kind, current.query.platformIds, current.query.statuses)))
        is LibraryEvent.PlatformToggled -> LibraryReduction(copy(sheet = sheet?.copy(platformIds = sheet.platformIds.toggle(event.id))))
        is LibraryEvent.StatusToggled -> LibraryReduction(copy(sheet = sheet?.copy(statuses = sheet.statuses.toggle(event.status))))
        // Only the set matching the open sheet's kind is emptied: a Platform sheet clears
        // platformIds, any other kind clears statuses; with no sheet it stays null.
        LibraryEvent.FiltersCleared -> LibraryReduction(copy(sheet = sheet?.let {
            if (it.kind == LibraryFilter.Platform) it.copy(platformIds = emptySet()) else it.copy(statuses = emptySet())
        }))

        LibraryEvent.FiltersDismissed -> LibraryReduction(copy(sheet = null))
        // With no open sheet the query is unchanged, so applying just closes it; otherwise a
        // changed query resets scroll and page and forces a load.
        LibraryEvent.FiltersApplied -> {
            val query = sheet?.let { current.query.copy(platformIds = it.platformIds, statuses = it.statuses).normalized() } ?: current.query
            if (query == current.query) LibraryReduction(copy(sheet = null)) else copy(sheet = null).withTab(current.copy(query = query, scroll = ScrollPosition(0, 0), page = null)).load(force = true)
        }

        is LibraryEvent.PageRequested -> if (event.page < 1 || current.requestId != null || current.page != null && event.page == current.page?.page?.currentPage) LibraryReduction(this) else load(force = true, page = event.page, pageNavigation = true)
        // Ignored while a request is pending, so refreshes never overlap on this tab.
        LibraryEvent.Refresh -> if (current.requestId != null) LibraryReduction(this) else load(force = true)
        is LibraryEvent.Completed -> tabs[event.request.query.category]?.let { tab ->
            if (tab.requestId != event.request.id || tab.query != event.request.query) LibraryReduction(this)
            else LibraryReduction(copy(tabs = tabs + (event.request.query.category to tab.copy(
                page = event.page ?: tab.page,
                error = event.error,
                requestId = null,
                pageNavigationPending = false,
                scroll = if (event.page != null && (tab.page?.page == null || event.page.page?.currentPage != tab.page?.page?.currentPage)) ScrollPosition(0, 0) else tab.scroll,
            ))))
        } ?: LibraryReduction(this)
    }

    /**
     * Without force, a tab that already has a page or a pending request is left as is, so Open and
     * TabSelected fetch each tab once; Takedown never loads.
     */
    private fun load(force: Boolean = false, page: Int = 1, debounce: Boolean = false, pageNavigation: Boolean = false): LibraryReduction {
        if (category == LibraryCategory.Takedown || !force && (current.page != null || current.requestId != null)) return LibraryReduction(this)
        // With sequence 4 the request gets id 5, and the state stores 5 so the next one gets 6.
        val request = LibraryRequest(sequence + 1, current.query.normalized(), page, debounce)
        val next = withTab(current.copy(query = request.query, requestedPage = page, requestId = request.id, error = null, pageNavigationPending = pageNavigation))
        return LibraryReduction(next.copy(sequence = request.id), request)
    }

    /**
     * Writes the tab back only under the selected category.
     */
    private fun withTab(tab: LibraryTab) = copy(tabs = tabs + (category to tab))

    // Keeps only the per-tab settings; loaded pages, pending requests and the sequence are reset.
    fun preferences() = copy(tabs = tabs.mapValues { (_, tab) -> tab.copy(page = null, requestedPage = 1, requestId = null, error = null, pageNavigationPending = false) }, sequence = 0L)
}

/**
 * Removes a present value and adds an absent one: {1, 2}.toggle(2) gives {1}.
 */
private fun <T> Set<T>.toggle(value: T) = if (value in this) this - value else this + value
