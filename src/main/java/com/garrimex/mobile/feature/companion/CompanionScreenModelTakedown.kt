/*
 * Runs takedown submit and cancel effects through the repository and passes each result on as a
 * MutationFinished event with the effect id; the dispatch step drops the event when the epoch
 * captured for the effect no longer equals the screen's generation.
 */
package com.garrimex.mobile.feature.companion

internal suspend fun CompanionScreenModel.runTakedownSubmit(effect: TakedownEffect.Submit, epoch: Long) {
    val id = effect.id
    val command = effect.command
    val item = repository.submitTakedown(command)
    runTakedownDispatch(epoch, this, TakedownEvent.MutationFinished(id, item))
}

internal suspend fun CompanionScreenModel.runTakedownCancel(effect: TakedownEffect.Cancel, epoch: Long) {
    val id = effect.id
    val itemId = effect.itemId
    val item = repository.cancelTakedown(itemId)
    runTakedownDispatch(epoch, this, TakedownEvent.MutationFinished(id, item))
}

internal suspend fun CompanionScreenModel.runTakedownDispatch(
    epoch: Long,
    screenModel: CompanionScreenModel,
    event: TakedownEvent,
) {
    if (epoch == screenModel.generation) {
        screenModel.dispatchTakedownEvent(event)
    }
}
