/*
 * Turns each support form event into the next state plus at most one effect or confirmed case,
 * doing no work itself. Submit validates the draft, sets inFlight and emits CreateCase, and
 * OperationStarted records the operation key. Failed, ValidationFailed and Created then settle the
 * request only while it is in flight under that key, so late or duplicate results change nothing.
 */
package com.garrimex.mobile.feature.growth

object SupportFormReducer {
    /**
     * Editing subject or body clears only that field's error, while a category change keeps all
     * errors.
     */
    fun reduce(state: SupportUiState, event: SupportEvent): SupportTransition = when (event) {
        is SupportEvent.CategoryChanged -> transition(
            state.copy(draft = state.draft.copy(category = event.value)),
        )
        is SupportEvent.SubjectChanged -> transition(
            state.copy(
                draft = state.draft.copy(subject = event.value),
                fieldErrors = state.fieldErrors - SupportField.Subject,
            ),
        )
        is SupportEvent.BodyChanged -> transition(
            state.copy(
                draft = state.draft.copy(body = event.value),
                fieldErrors = state.fieldErrors - SupportField.Body,
            ),
        )
        SupportEvent.Submit -> submit(state)
        is SupportEvent.OperationStarted -> operationStarted(state, event.operationKey)
        is SupportEvent.ValidationFailed -> validationFailed(state, event)
        is SupportEvent.Failed -> if (state.matches(event.operationKey)) {
            // Failed keeps the pending key, so the next Submit sends the same key again.
            transition(state.copy(inFlight = false, operationError = event.message))
        } else {
            transition(state)
        }
        is SupportEvent.Created -> if (state.matches(event.operationKey)) {
            // Success resets the form to a fresh state and hands the case out through
            // confirmedCase.
            SupportTransition(SupportUiState(), confirmedCase = event.supportCase)
        } else {
            transition(state)
        }
    }

    private fun submit(state: SupportUiState): SupportTransition {
        // Ignoring Submit while in flight stops a second CreateCase for the same draft.
        if (state.inFlight) return transition(state)
        val fieldErrors = buildMap {
            if (state.draft.subject.isBlank()) put(SupportField.Subject, "Subject is required")
            if (state.draft.body.isBlank()) put(SupportField.Body, "Message is required")
        }
        val submitted = state.copy(fieldErrors = fieldErrors, attemptedSubmit = true, operationError = null)
        // A blank category also blocks the request but adds no field error.
        if (fieldErrors.isNotEmpty() || state.draft.category.isBlank()) return transition(submitted)
        // The effect reuses any pending key, possibly null, so a retry after Failed repeats it.
        return SupportTransition(
            state = submitted.copy(inFlight = true),
            effect = SupportEffect.CreateCase(
                draft = state.draft,
                operationKey = state.pendingIdempotencyKey,
            ),
        )
    }

    // Adopts the started operation's key unless another key is already pending.
    private fun operationStarted(state: SupportUiState, operationKey: String): SupportTransition =
        if (!state.inFlight) {
            transition(state)
        } else if (state.pendingIdempotencyKey == null || state.pendingIdempotencyKey == operationKey) {
            transition(state.copy(pendingIdempotencyKey = operationKey))
        } else {
            transition(state)
        }

    private fun validationFailed(state: SupportUiState, event: SupportEvent.ValidationFailed): SupportTransition {
        if (!state.matches(event.operationKey)) return transition(state)
        val errors = buildMap {
            event.fields["subject"]?.firstOrNull()?.let { put(SupportField.Subject, it) }
            event.fields["body"]?.firstOrNull()?.let { put(SupportField.Body, it) }
        }
        // The message is shown only when no field error covers it or other fields failed too.
        val hasGlobal = event.fields.keys.any { it !in setOf("subject", "body") }
        // Clearing the key makes the next Submit a new operation, unlike after Failed.
        return transition(
            state.copy(
                pendingIdempotencyKey = null,
                fieldErrors = errors,
                attemptedSubmit = true,
                inFlight = false,
                operationError = event.message.takeIf { errors.isEmpty() || hasGlobal },
            ),
        )
    }

    private fun SupportUiState.matches(operationKey: String): Boolean =
        inFlight && pendingIdempotencyKey == operationKey

    private fun transition(state: SupportUiState): SupportTransition = SupportTransition(state)
}
