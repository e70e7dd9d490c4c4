/*
 * Sends a chat reply for the route's thread with the given key, then folds the outcome into the
 * latest host state. A confirmed page goes through repliedIfPending and bumps chatReload. A
 * validation error becomes a rejection that carries the field messages. Any other failure marks
 * the reply as timed out so it can be replayed.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.runtime.MutableState
import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun sendChatReply(
    operations: GrowthSupportOperations,
    route: GrowthRoute,
    body: String,
    key: String,
    sending: GrowthHostState,
    onHostStateChanged: (GrowthHostState) -> Unit,
    currentHostState: () -> GrowthHostState,
    chatReload: MutableState<Int>,
    ) {
        try {
            val id = (route as GrowthRoute.ChatDetail).id
            // The attachment comes from sending, the state captured when the send began, not from
            // the current state.
            val page = operations.reply(id, body, key, sending.pendingReplyAttachment)
            // Skips applying the page if the coroutine was cancelled during the call.
            coroutineContext.ensureActive()
            onHostStateChanged(currentHostState().repliedIfPending(key, id, page))
            // The reload counter moves only after a confirmed reply.
            val next = chatReload.value + 1
            chatReload.value = next
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Throwable) {
            onHostStateChanged(
                (throwable as? ApiFailure)?.error?.let { it as? AppError.Validation }?.let { validation ->
                    val id = (route as GrowthRoute.ChatDetail).id
                    // Field messages are joined with spaces: {body: [Too long], file: [Bad type]}
                    // gives "Too long Bad type"; if they are all empty, the validation message is
                    // used.
                    val message =
                        validation.fields.values
                            .flatten()
                            .joinToString(" ")
                            .ifBlank { validation.message }
                    currentHostState().replyRejectedIfPending(key, id, message)
                } ?:
                currentHostState().replyFailedIfPending(key, (route as GrowthRoute.ChatDetail).id),
            )
        }
    }
