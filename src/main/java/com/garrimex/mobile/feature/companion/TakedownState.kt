/*
 * Holds one immutable snapshot of the takedown screen: paged history and candidates, the open
 * sheet with its platform choices, request markers, and any failure or notice to show.
 */
package com.garrimex.mobile.feature.companion

/**
 * Every field has a default, so TakedownState() is an empty starting state, and copy() can derive
 * a changed snapshot without altering this one.
 */
data class TakedownState(
    val history: TakedownPage<TakedownHistoryItem>? = null,
    val candidates: TakedownPage<TakedownCandidate>? = null,
    val sheet: TakedownSheet? = null,
    val candidate: TakedownCandidate? = null,
    val selectedPlatformIds: Set<String> = emptySet(),
    val acknowledged: Boolean = false,
    val pending: TakedownCommand? = null,
    val cancelItem: TakedownHistoryItem? = null,
    val search: String = "",
    val targetReleaseId: String? = null,
    val sequence: Long = 0,
    val historyRequest: Long? = null,
    val candidateRequest: Long? = null,
    val mutationRequest: Long? = null,
    val failure: CompanionFailure? = null,
    val notice: String? = null,
    val historyPageChanged: Boolean = false,
    val candidatesPageChanged: Boolean = false,
)
