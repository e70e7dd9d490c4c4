/*
 * Declares the closed set of takedown events: user actions such as search, selection, platform
 * toggles, review, submit and cancel, plus result events that carry loaded pages, a finished
 * mutation or a failure.
 */
package com.garrimex.mobile.feature.companion

/**
 * Because the interface is sealed, a `when` over these events can be exhaustive without an else
 * branch, and adding a subtype makes such a match fail to compile until the new case is handled.
 */
sealed interface TakedownEvent {
    data object Close : TakedownEvent
    data class Search(val query: String) : TakedownEvent
    data class CandidatesPage(val page: Int) : TakedownEvent
    /**
     * page and failure both default to null, and nothing here requires that exactly one of them is
     * set.
     */
    data class CandidatesLoaded(
        val id: Long,
        val page: TakedownPage<TakedownCandidate>? = null,
        val failure: CompanionFailure? = null,
    ) : TakedownEvent
    data class Selected(val candidate: TakedownCandidate) : TakedownEvent
    data object Back : TakedownEvent
    /**
     * releaseId defaults to null, so Choose() is a valid event that names no release.
     */
    data class Choose(val releaseId: String? = null) : TakedownEvent
    data object AllEligibleSelected : TakedownEvent
    data object AllPlatformsToggled : TakedownEvent
    data class PlatformToggled(val id: String) : TakedownEvent
    data object EditPlatforms : TakedownEvent
    data object Review : TakedownEvent
    data class Acknowledged(val value: Boolean) : TakedownEvent
    data class Submit(val newKey: String) : TakedownEvent
    data class MutationFinished(
        val id: Long,
        val item: TakedownHistoryItem? = null,
        val failure: CompanionFailure? = null,
    ) : TakedownEvent
    data object OpenHistory : TakedownEvent
    /**
     * page defaults to 1, so HistoryPage() refers to the first page.
     */
    data class HistoryPage(val page: Int = 1) : TakedownEvent
    data class HistoryLoaded(
        val id: Long,
        val page: TakedownPage<TakedownHistoryItem>? = null,
        val failure: CompanionFailure? = null,
    ) : TakedownEvent
    data class CancelOpened(val item: TakedownHistoryItem) : TakedownEvent
    data object CancelConfirmed : TakedownEvent
}
