/*
 * Fetches the chat-thread page after the last one shown and appends it, but only if the filters,
 * refresh counter and first page still match the ones the request started with. The host state is
 * reconciled with the new items before the merged list is published. A failure sets the
 * page-failed flag, and loading-more is cleared in every case.
 */
package com.garrimex.mobile.feature.growth

import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

@Suppress("CognitiveComplexMethod", "LongParameterList")
internal suspend fun loadNextChatPage(
    operations: GrowthSupportOperations,
    filters: ChatFilters,
    shown: PromotionLibraryChat,
    currentHostState: () -> GrowthHostState,
    requestedRefresh: Int,
    requestedFirst: PromotionLibraryChat,
    onHostStateChanged: (GrowthHostState) -> Unit,
    currentRefresh: () -> Int,
    currentFirst: () -> PromotionLibraryChat,
    setPaged: (PromotionLibraryChat) -> Unit,
    setPageFailed: (Boolean) -> Unit,
    setLoadingMore: (Boolean) -> Unit,
) {
    try {
        // The page number comes from the shown list, so with page 2 shown this asks for page 3.
        val page = operations.chatThreads(filters, shown.page.currentPage + 1)
        currentCoroutineContext().ensureActive()
        // Drop the page if filters, refresh or the first page changed while it was loading.
        if (currentHostState().chatFilters == filters && currentRefresh() == requestedRefresh && currentFirst() === requestedFirst) {
            val hostState = currentHostState()
            val reconciled = hostState.reconcileChatList(page.items)
            onHostStateChanged(reconciled)
            // distinctBy keeps the first copy, so shown [a, b] plus page [b, c] gives [a, b, c].
            // The copy keeps the new page's paging data.
            setPaged(page.copy(items = (shown.items + page.items).distinctBy(ChatThread::id)))
        }
    } catch (cause: CancellationException) {
        throw cause
    } catch (cause: Throwable) {
        setPageFailed(true)
    } finally {
        setLoadingMore(false)
    }
}
