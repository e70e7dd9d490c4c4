/*
 * Loads one takedown history page and dispatches it as a HistoryLoaded event with the effect id,
 * under the given epoch.
 */
package com.garrimex.mobile.feature.companion

internal suspend fun CompanionScreenModel.takedownHistoryLoad(effect: TakedownEffect, epoch: Long) {
    val history = effect as TakedownEffect.History
    val loaded = repository.takedownHistory(history.page)
    runTakedownDispatch(epoch, this, TakedownEvent.HistoryLoaded(history.id, loaded))
}
