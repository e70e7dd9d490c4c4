/*
 * Creates a support case under the given operation key and turns success or failure into a
 * SupportEvent. That event goes through SupportFormReducer against the latest host state.
 * Cancellation is rethrown rather than turned into a failure event.
 */
package com.garrimex.mobile.feature.growth

import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun runCreateSupportCase(
    operationKey: String,
    operations: GrowthSupportOperations,
    effect: SupportEffect.CreateCase,
    currentHostState: () -> GrowthHostState,
    onHostStateChanged: (GrowthHostState) -> Unit,
    onRouteChanged: (GrowthRoute) -> Unit,
) {
    val event = try {
        val response = operations.createSupportCase(effect.draft, operationKey)
        SupportEvent.Created(operationKey, response)
    } catch (throwable: CancellationException) {
        throw throwable
    } catch (throwable: Throwable) {
        supportFailureEvent(operationKey, throwable)
    }
    // Stops here if the coroutine was cancelled while the call ran, so a late result is not
    // applied.
    coroutineContext.ensureActive()
    // State is read after the call, so changes made while it ran are kept.
    val current = currentHostState()
    val transition = SupportFormReducer.reduce(current.supportState, event)
    // State is published only when the form changed or a case was confirmed, and a confirmed case
    // also moves the route to it.
    if (transition.state != current.supportState || transition.confirmedCase != null) {
        val confirmed = transition.confirmedCase
        onHostStateChanged(
            current.copy(
                supportState = transition.state,
                confirmedCase = confirmed ?: current.confirmedCase,
            ),
        )
        confirmed?.let { onRouteChanged(GrowthRoute.Support(it.id)) }
    }
}
