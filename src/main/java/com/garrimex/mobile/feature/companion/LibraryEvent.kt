/*
 * Lists the events for the library screen: user actions on search, tabs, filters, layout, paging
 * and scrolling, plus Completed, which pairs a LibraryRequest with an optional CatalogPage and an
 * optional CompanionFailure.
 */
package com.garrimex.mobile.feature.companion

public sealed interface LibraryEvent {
    public data object Open : LibraryEvent
    public data object Refresh : LibraryEvent
    public data class SearchChanged(val value: String) : LibraryEvent
    public data class TabSelected(val category: LibraryCategory) : LibraryEvent

    /** Opens the filter sheet for [kind]. */
    public data class FiltersOpened(val kind: LibraryFilter) : LibraryEvent
    public data object FiltersDismissed : LibraryEvent
    public data class PlatformToggled(val id: String) : LibraryEvent
    public data class StatusToggled(val status: CatalogueStatus) : LibraryEvent
    public data object FiltersApplied : LibraryEvent
    public data object FiltersCleared : LibraryEvent
    public data class LayoutSelected(val layout: LibraryLayout) : LibraryEvent
    public data class PageRequested(val page: Int) : LibraryEvent
    public data class Scrolled(val position: ScrollPosition) : LibraryEvent
    /**
     * Both page and error default to null, so a Completed event can be built with either, both or
     * neither.
     */
    public data class Completed(
        val request: LibraryRequest,
        val page: CatalogPage? = null,
        val error: CompanionFailure? = null,
    ) : LibraryEvent
}
