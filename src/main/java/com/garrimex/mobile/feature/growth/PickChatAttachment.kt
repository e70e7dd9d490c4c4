/*
 * Lets the user pick a file and queues it as the open chat's attachment. A picker error shows the
 * allowed-types message, and the busy flag is cleared at the end.
 */
package com.garrimex.mobile.feature.growth

import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun pickChatAttachment(
    picker: SupportAttachmentPicker,
    currentHostState: () -> GrowthHostState,
    route: GrowthRoute,
    onHostStateChanged: (GrowthHostState) -> Unit,
    setAttachmentError: (String) -> Unit,
    setAttachmentBusy: (Boolean) -> Unit,
) {
    try {
        val upload = picker.pick()
        currentCoroutineContext().ensureActive()
        // A null pick adds nothing, and nothing is added while this chat has a pending reply.
        if (upload != null && !currentHostState().hasPendingChatReply((route as GrowthRoute.ChatDetail).id)) {
            // Adding by chat id replaces any earlier upload, so each chat holds at most one.
            onHostStateChanged(currentHostState().copy(
                chatAttachments = currentHostState().chatAttachments + ((route as GrowthRoute.ChatDetail).id to upload),
            ))
        }
    } catch (cause: CancellationException) {
        throw cause
    } catch (cause: Throwable) {
        setAttachmentError("Choose a JPEG, PNG or PDF up to 5 MB.")
    } finally {
        setAttachmentBusy(false)
    }
}
