/*
 * Loads takedown candidates for a Candidates effect, optionally after a 300 ms debounce, then
 * dispatches a CandidatesLoaded event carrying the effect id under the given epoch.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.coroutines.delay

internal suspend fun CompanionScreenModel.takedownCandidatesLoad(effect: TakedownEffect, epoch: Long) {
    val candidates = effect as TakedownEffect.Candidates
    if (candidates.debounce) delay(300)
    val loaded = repository.takedownCandidates(candidates.query, candidates.page, candidates.target)
    runTakedownDispatch(epoch, this, TakedownEvent.CandidatesLoaded(candidates.id, loaded))
}
