/*
 * Sends a pending request once its durable save has finished, and when recovering first asks the
 * server for the earlier submission by its client id, falling back to a fresh submit on NotFound.
 * The receipt is stored before the state shows it. A validation error after a real submit clears
 * the stored pending request; other failures keep it, and a timeout shows a network error. Each
 * step re-checks current(), so an owner change stops it.
 */
package com.garrimex.mobile.feature.releaseintake

import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun ReleaseIntakeComponent.submitIntake(
    durable: CompletableDeferred<Boolean>,
    epoch: Long,
    owner: IntakeOwner,
    recovering: Boolean,
    pending: IntakePendingRequest,
) {
    if (!durable.await() || !current(epoch, owner)) {
        if (current(epoch, owner)) {
            change { it.copy(submitting = false) }
        }
        return
    }
    // Set once a submit call is made; only then does a validation error clear the stored pending request.
    var submitted = false
    try {
        val receipt = if (recovering) {
            try {
                repository.recover(owner, pending.clientSubmissionId)
            } catch (failure: ApiFailure) {
                if (failure.error !is AppError.NotFound) throw failure
                submitted = true
                repository.submit(owner, pending)
            }
        } else {
            submitted = true
            repository.submit(owner, pending)
        }
        if (!current(epoch, owner)) return
        val current = state.value
        // Example: a request frozen at revision 5 with the state now at 7 keeps the newer draft
        // and marks it unsent. If the state is still at 5, an empty draft is stored with the
        // receipt.
        val changed = current.revision != pending.revision
        val saved = snapshot(current).copy(
            draft = if (changed) current.draft else ReleaseIntakeDraft(),
            pending = null,
            receipt = receipt,
            hasUnsentEdits = changed,
        )
        // The state changes only after the receipt is stored. If that save fails, submitting
        // simply ends.
        if (enqueueSave(saved, epoch).await() && current(epoch, owner)) {
            change {
                it.copy(draft = saved.draft, submitting = false, pending = null, receipt = receipt, hasUnsentEdits = changed)
            }
        } else if (current(epoch, owner)) {
            change { it.copy(submitting = false) }
        }
    } catch (cancellation: CancellationException) {
        if (cancellation !is TimeoutCancellationException || !current(epoch, owner)) throw cancellation
        change { it.copy(submitting = false, submitError = AppError.Network()) }
    } catch (failure: Exception) {
        if (!current(epoch, owner)) return
        val error = failure.asIntakeError()
        if (submitted && error is AppError.Validation) {
            val cleared = snapshot(state.value).copy(pending = null)
            if (enqueueSave(cleared, epoch).await() && current(epoch, owner)) {
                change { it.copy(pending = null) }
            }
        }
        if (current(epoch, owner)) {
            change { it.copy(submitting = false, submitError = error, fieldErrors = (error as? AppError.Validation)?.fields.orEmpty()) }
        }
        reportAuthorizationFailure(epoch, owner, error)
    }
}
