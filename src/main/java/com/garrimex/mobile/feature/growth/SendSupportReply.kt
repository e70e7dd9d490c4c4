/*
 * Sends a support reply for the route's case under the given key and applies the returned thread
 * only if that reply is still pending. Failures other than cancellation mark the pending reply as
 * timed out, so it can be replayed with the same key.
 */
package com.garrimex.mobile.feature.growth

import java.util.concurrent.CancellationException

internal suspend fun sendSupportReply(
    operations: GrowthSupportOperations,
    route: GrowthRoute,
    body: String,
    key: String,
    onHostStateChanged: (GrowthHostState) -> Unit,
    currentHostState: () -> GrowthHostState,
) {
        try {
            // A Support route with no id returns before any call, leaving the state unchanged.
            val id = (route as GrowthRoute.Support).id ?: return
            val thread = operations.replyToSupportCase(id, body, key)
            onHostStateChanged(
                currentHostState().supportReplyConfirmedIfPending(key, id, thread),
            )
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Throwable) {
            // Here too, a missing id returns without changing the state.
            onHostStateChanged(currentHostState().supportReplyFailedIfPending(key, (route as GrowthRoute.Support).id ?: return))
        }
    }
