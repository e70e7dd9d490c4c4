/*
 * Loads the messages before the cursor in the open chat and merges them into the host state. A
 * failure sets the older-failed flag, and the loading flag is always cleared.
 */
package com.garrimex.mobile.feature.growth

import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun loadOlderChatMessages(
    operations: GrowthSupportOperations,
    route: GrowthRoute,
    cursor: String,
    onHostStateChanged: (GrowthHostState) -> Unit,
    currentHostState: () -> GrowthHostState,
    setOlderFailed: (Boolean) -> Unit,
    setOlderLoading: (Boolean) -> Unit,
) {
    try {
        val older = operations.olderMessages((route as GrowthRoute.ChatDetail).id, cursor)
        currentCoroutineContext().ensureActive()
        // State is read after the await, so changes made meanwhile are kept.
        onHostStateChanged(currentHostState().loadedMessages((route as GrowthRoute.ChatDetail).id, older))
    } catch (cause: CancellationException) {
        throw cause
    } catch (cause: Throwable) {
        setOlderFailed(true)
    } finally {
        setOlderLoading(false)
    }
}
