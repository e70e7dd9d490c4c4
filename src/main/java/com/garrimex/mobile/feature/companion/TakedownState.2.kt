/*
 * Reduces takedown screen events into a new state plus a list of effects, without doing any I/O
 * itself. Each load or mutation takes the next value of `sequence` as its id, stores it in
 * `historyRequest`, `candidateRequest` or `mutationRequest`, and sends it in the effect. A later
 * Loaded or Finished event is applied only when its id matches the stored one, so stale responses
 * are dropped. The sheet moves from Choose to Platforms to Review, with Cancel as a separate path.
 * Any change to the selection or sheet clears `acknowledged` and `pending`, so the user must
 * confirm again before submitting.
 */
package com.garrimex.mobile.feature.companion

/**
 * Selection, navigation, submit and cancel events return the state unchanged while
 * `mutationRequest` is set. For example, with sequence 4, Submit sets `mutationRequest` to 5. A
 * MutationFinished event with id 5 is applied, while one with id 4 is ignored.
 */
fun TakedownState.reduce(event: TakedownEvent): TakedownReduction = when (event) {
    is TakedownEvent.OpenHistory -> if (history == null && historyRequest == null) history(1) else same()
    is TakedownEvent.HistoryPage -> if (historyRequest != null || event.page < 1) same() else
        history(event.page, history != null && event.page != history.page)
    is TakedownEvent.Choose -> if (mutationRequest != null) same() else candidates(
        copy(
            sheet = TakedownSheet.Choose,
            targetReleaseId = event.releaseId,
            candidate = null,
            candidates = null,
            selectedPlatformIds = emptySet(),
            acknowledged = false,
            pending = null,
            failure = null,
            notice = null,
            search = "",
        ),
    )
    is TakedownEvent.Search -> candidates(
        copy(candidates = null, search = event.query, targetReleaseId = null, failure = null),
        search = true,
    )
    is TakedownEvent.CandidatesPage -> candidates(
        copy(failure = null),
        event.page,
        pageChanged = candidates != null && event.page != candidates.page,
    )
    is TakedownEvent.Selected -> if (mutationRequest != null) same() else TakedownReduction(
        copy(
            sheet = TakedownSheet.Review,
            candidate = event.candidate,
            targetReleaseId = event.candidate.releaseId,
            selectedPlatformIds = event.candidate.platforms.filter { it.available }.map { it.id }.toSet(),
            acknowledged = false,
            pending = null,
            candidateRequest = null,
            failure = null,
            candidatesPageChanged = false,
        ),
    )
    is TakedownEvent.PlatformToggled -> if (mutationRequest != null ||
        candidate?.platforms?.any { option -> option.id == event.id && option.available } != true
    ) same() else TakedownReduction(
        copy(
            selectedPlatformIds = if (event.id in selectedPlatformIds) selectedPlatformIds - event.id else selectedPlatformIds + event.id,
            acknowledged = false,
            pending = null,
            failure = null,
        ),
    )
    // Acts as a toggle. With eligible ids {a, b}, a selection of {a} becomes {a, b}, and a
    // selection of {a, b} becomes empty.
    TakedownEvent.AllPlatformsToggled -> if (mutationRequest != null || candidate == null) same() else {
        val eligible = candidate.platforms.filter { it.available }.map { it.id }.toSet()
        TakedownReduction(
            copy(
                selectedPlatformIds = if (selectedPlatformIds == eligible) emptySet() else eligible,
                acknowledged = false,
                pending = null,
                failure = null,
            ),
        )
    }
    // Unlike the toggle, this always ends with every available platform selected and the Review
    // sheet shown. It is a no-op only when both are already true.
    TakedownEvent.AllEligibleSelected -> if (mutationRequest != null || candidate == null) same() else {
        val eligible = candidate.platforms.filter { it.available }.map { it.id }.toSet()
        if (selectedPlatformIds == eligible && sheet == TakedownSheet.Review) same() else TakedownReduction(
            copy(
                sheet = TakedownSheet.Review,
                selectedPlatformIds = eligible,
                acknowledged = false,
                pending = null,
                failure = null,
            ),
        )
    }
    // Needs a candidate, since the Platforms sheet lists that candidate's platforms.
    TakedownEvent.EditPlatforms -> if (mutationRequest != null || candidate == null) same() else TakedownReduction(
        copy(sheet = TakedownSheet.Platforms, acknowledged = false, pending = null, failure = null),
    )
    // Review is reachable only with at least one platform selected.
    TakedownEvent.Review -> if (mutationRequest != null || selectedPlatformIds.isEmpty() || candidate == null) same() else TakedownReduction(
        copy(sheet = TakedownSheet.Review, acknowledged = false, pending = null, failure = null),
    )
    is TakedownEvent.Acknowledged -> if (mutationRequest != null || sheet != TakedownSheet.Review) same() else TakedownReduction(
        copy(acknowledged = event.value, pending = if (event.value) pending else null),
    )
    is TakedownEvent.Submit -> if (
        mutationRequest != null ||
        !acknowledged ||
        candidate == null ||
        selectedPlatformIds.isEmpty() ||
        selectedPlatformIds.any { id -> candidate.platforms.none { option -> option.id == id && option.available } }
    ) same() else {
        // A pending command is reused, so resubmitting after a plain failure sends the same key
        // and platform list. Any edit clears `pending`, so a changed selection gets a new command
        // with `event.newKey`. The ids are sorted so the command's order does not depend on set
        // iteration.
        val command = pending ?: TakedownCommand(
            releaseId = candidate.releaseId,
            platformIds = selectedPlatformIds.sorted(),
            baseline = candidate.baseline,
            key = event.newKey,
        )
        // The same incremented value serves as the new sequence, the mutation id and the effect
        // id. For example, sequence 7 gives 8 for all three.
        TakedownReduction(
            copy(pending = command, failure = null, sequence = sequence + 1, mutationRequest = sequence + 1),
            listOf(TakedownEffect.Submit(sequence + 1, command)),
        )
    }
    is TakedownEvent.CancelOpened -> if (!event.item.canCancel || mutationRequest != null) same() else TakedownReduction(
        copy(sheet = TakedownSheet.Cancel, acknowledged = false, pending = null, cancelItem = event.item, failure = null),
    )
    // Uses the item stored by CancelOpened and checks `canCancel` again, so a missing item is
    // ignored.
    TakedownEvent.CancelConfirmed -> if (cancelItem?.canCancel != true || mutationRequest != null) same() else TakedownReduction(
        copy(sequence = sequence + 1, mutationRequest = sequence + 1, failure = null),
        listOf(TakedownEffect.Cancel(sequence + 1, cancelItem.id)),
    )
    // Steps back one sheet at a time.
    TakedownEvent.Back -> if (mutationRequest != null) same() else when (sheet) {
        TakedownSheet.Review -> TakedownReduction(
            copy(sheet = TakedownSheet.Platforms, acknowledged = false, pending = null, failure = null),
        )
        // From Platforms, Back returns to Choose without clearing the candidate or the selection.
        TakedownSheet.Platforms -> TakedownReduction(
            copy(sheet = TakedownSheet.Choose, acknowledged = false, pending = null, failure = null),
        )
        else -> TakedownReduction(copy(sheet = null, acknowledged = false, pending = null, failure = null))
    }
    // Clearing `candidateRequest` makes any in-flight candidates response fail the id check and be
    // ignored.
    TakedownEvent.Close -> if (mutationRequest != null) same() else TakedownReduction(
        copy(
            sheet = null,
            acknowledged = false,
            pending = null,
            candidateRequest = null,
            failure = null,
            candidatesPageChanged = false,
        ),
    )
    is TakedownEvent.HistoryLoaded -> if (historyRequest != event.id) same() else TakedownReduction(
        copy(historyRequest = null, historyPageChanged = false, history = event.page ?: history, failure = event.failure),
    )
    is TakedownEvent.CandidatesLoaded -> if (candidateRequest != event.id) same() else {
        // After a Search, `targetReleaseId` is null, so nothing matches and the user picks from
        // the list.
        val refreshed = event.page?.items?.firstOrNull { it.releaseId == targetReleaseId }
        // With no prior candidate and no conflict, every eligible platform is preselected.
        // Otherwise only earlier choices that are still available are kept; for example, {a, c}
        // against eligible {a, b} leaves {a}.
        val fresh = candidate == null && failure !is CompanionFailure.Conflict
        val canonical = event.page ?: candidates
        // A Conflict recorded before this reload survives it unless the load itself failed, so the
        // conflict message stays visible.
        val error = event.failure ?: failure.takeIf { it is CompanionFailure.Conflict }
        // If a target was set but is missing from the new page, the candidate becomes null.
        val current = refreshed ?: candidate.takeIf { targetReleaseId == null }
        val eligible = refreshed?.platforms?.filter { it.available }?.map { it.id }?.toSet()
        // The sheet opens on Review when the target was found, and on Choose otherwise.
        TakedownReduction(
            copy(
                candidateRequest = null,
                candidates = canonical,
                candidate = current,
                sheet = if (refreshed != null) TakedownSheet.Review else TakedownSheet.Choose,
                selectedPlatformIds = if (eligible == null) emptySet() else (if (fresh) eligible else selectedPlatformIds.intersect(eligible)),
                acknowledged = false,
                pending = null,
                failure = error,
                candidatesPageChanged = false,
            ),
        )
    }
    is TakedownEvent.MutationFinished -> if (mutationRequest != event.id) same() else when {
        // On success, the flow closes and history page 1 is reloaded. A status of "cancelled"
        // picks the cancel notice; any other status picks the submit notice.
        event.item != null -> {
            val loading = history(
                page = 1,
                state = copy(
                    mutationRequest = null,
                    historyRequest = null,
                    candidates = null,
                    sheet = null,
                    candidate = null,
                    acknowledged = false,
                    pending = null,
                    cancelItem = null,
                    failure = null,
                    notice = if (event.item.status == "cancelled") "Request cancelled." else "Takedown request submitted.",
                ),
            )
            // The library invalidation effect is appended after the history load effect.
            loading.copy(effects = loading.effects + TakedownEffect.InvalidateLibrary)
        }
        // A conflict during cancel reloads history so the user sees the request's current status.
        // The `history` helper clears the failure.
        event.failure is CompanionFailure.Conflict && sheet == TakedownSheet.Cancel ->
            history(
                page = 1,
                state = copy(
                    mutationRequest = null,
                    historyRequest = null,
                    sheet = null,
                    acknowledged = false,
                    pending = null,
                    notice = "This request changed. Review its current status.",
                ),
            )
        // A conflict during submit refetches candidates for the same target with the Conflict kept
        // as `failure`. CandidatesLoaded then intersects the selection with what is still
        // available.
        event.failure is CompanionFailure.Conflict ->
            candidates(
                copy(
                    mutationRequest = null,
                    sheet = TakedownSheet.Platforms,
                    failure = event.failure,
                    acknowledged = false,
                    pending = null,
                ),
            )
        else -> TakedownReduction(copy(mutationRequest = null, failure = event.failure))
    }
}

/**
 * Takes the sequence from the receiver but copies `state`, so callers can apply their changes
 * first. `clearItems` is stored as `historyPageChanged` and is true only when moving to a
 * different page of loaded history.
 */
private fun TakedownState.history(page: Int, clearItems: Boolean = false, state: TakedownState = this): TakedownReduction {
    val next = sequence + 1
    return TakedownReduction(
        state.copy(
            historyRequest = next,
            failure = null,
            historyPageChanged = clearItems,
            sequence = next,
        ),
        listOf(TakedownEffect.History(next, page)),
    )
}

/**
 * Only the trimmed search text is sent in the effect. The page defaults to 1, and `search` marks
 * loads triggered by a new query.
 */
private fun TakedownState.candidates(base: TakedownState, page: Int = 1, search: Boolean = false, pageChanged: Boolean = false): TakedownReduction {
    val next = sequence + 1
    return TakedownReduction(
        base.copy(
            candidateRequest = next,
            candidatesPageChanged = pageChanged,
            sequence = next,
        ),
        listOf(TakedownEffect.Candidates(next, base.search.trim(), page, base.targetReleaseId, search)),
    )
}

/**
 * Wraps the unchanged state so the caller can treat ignored events like any other reduction.
 */
private fun TakedownState.same() = TakedownReduction(this)
