/*
 * Overlays a local map of thread summaries in GrowthHostState on server inbox pages. A
 * single-thread update bumps a refresh nonce, and reconcileChatRead then drops any page whose
 * filters or nonce changed while it loaded. Otherwise it merges the page, and chatInboxProjection
 * filters rows by the current category and status.
 */
package com.garrimex.mobile.feature.growth

import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Replaces any summary with the same id and bumps the nonce, so a list read started earlier fails
 * its nonce check.
 */
fun GrowthHostState.reconcileChatThread(thread: ChatThread): GrowthHostState = copy(
    chatThreadSummaries = chatThreadSummaries + (thread.id to thread),
    chatListRefreshNonce = chatListRefreshNonce + 1,
)

/**
 * Duplicate ids keep the last item, and the nonce stays unchanged.
 */
fun GrowthHostState.reconcileChatList(items: List<ChatThread>): GrowthHostState = copy(
    chatThreadSummaries = chatThreadSummaries + items.associateBy(ChatThread::id),
)

fun GrowthHostState.chatInboxProjection(items: List<ChatThread>, totalCount: Int?): ChatInboxProjection {
    val threads = items
        .map { thread -> chatThreadSummaries[thread.id] ?: thread }
        .filter { thread ->
            (chatFilters.category == null || thread.category == chatFilters.category) &&
                (chatFilters.status == null || thread.status == chatFilters.status)
        }
    // If filtering drops any row (say 20 loaded, 19 kept), the server total no longer matches and
    // becomes null.
    return ChatInboxProjection(threads, totalCount.takeIf { threads.size == items.size })
}

suspend fun reconcileChatRead(
    filters: ChatFilters,
    refreshNonce: Int,
    currentHostState: () -> GrowthHostState,
    onHostStateChanged: (GrowthHostState) -> Unit,
    load: suspend () -> PromotionLibraryChat,
): PromotionLibraryChat {
    val chat = load()
    currentCoroutineContext().ensureActive()
    // Drop the result if the filters or the refresh nonce changed while loading.
    if (currentHostState().chatFilters != filters || currentHostState().chatListRefreshNonce != refreshNonce) throw CancellationException("Conversation read changed")
    onHostStateChanged(currentHostState().reconcileChatList(chat.items))
    return chat
}

/**
 * The inbox rows to show after local reconciliation, with the server total when it still matches
 * them (null otherwise).
 */
data class ChatInboxProjection(val items: List<ChatThread>, val totalCount: Int?)
