package com.garrimex.mobile.feature.growth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.garrimex.mobile.core.platform.PlatformActions
import com.garrimex.mobile.feature.account.AccountCenterComponent
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Clock
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/** Shows the screen for [route], loading its content and wiring its actions into the host state. */
@Composable
private fun GrowthRouteContent(
    route: GrowthRoute,
    operations: GrowthSupportOperations,
    hostState: GrowthHostState,
    currentHostState: () -> GrowthHostState,
    onHostStateChanged: (GrowthHostState) -> Unit,
    onRouteChanged: (GrowthRoute) -> Unit,
    platformActions: PlatformActions,
    platformMessage: String?,
    onPlatformMessage: (String?) -> Unit,
    accountCenter: AccountCenterComponent?,
    locale: String,
    onBack: () -> Unit,
    modifier: Modifier,
) {
    val scope = rememberCoroutineScope()
    // Remembered per route, so each route starts at 0. Bumping it reloads chat, chat detail and
    // connected platforms.
    var refreshNonce by remember(route) { mutableStateOf(0) }
    when (route) {
        // Without an account center, a plain message is shown instead.
        GrowthRoute.SupportHub -> accountCenter?.let { support ->
            NativeSupportHub(support, locale, platformActions, onBack, { onRouteChanged(GrowthRoute.ChatInbox) }, modifier)
        } ?: Text("Support is unavailable.")
        GrowthRoute.PromotionServices, GrowthRoute.PromotionLibrary -> {
            // Filters and the promotion nonce are keys, so changing either reloads. On failure the
            // previous library stays visible.
            val promotionSnapshot = loadState(
                keys = listOf(
                    route,
                    hostState.promotionState.filters,
                    hostState.promotionRefreshNonce,
                ),
                value = hostState.promotionState.library,
                load = {
                    operations.promotion(hostState.promotionState.filters)
                },
                onLoaded = { library -> onHostStateChanged(currentHostState().promotionLibraryLoaded(library)) },
                failureMessage = "Music Links could not be refreshed. Your previous results are still shown.",
            )
            // Choosing a category starts from the filter draft and resets to page 1. Changing the
            // page keeps the applied filters.
            PromotionLibraryScreen(
                snapshot = promotionSnapshot,
                onOpenPromotion = { id -> onRouteChanged(GrowthRoute.PromotionDetail(id)) },
                onRefresh = { onHostStateChanged(currentHostState().refreshedPromotions()) },
                filters = hostState.promotionState.filters,
                filterSheet = hostState.promotionState.filterSheet,
                onFilterEvent = { event -> onHostStateChanged(currentHostState().reducePromotionFilters(event)) },
                onSearchChange = { onHostStateChanged(currentHostState().promotionSearchChanged(it)) },
                onCategorySelected = { category ->
                    onHostStateChanged(
                        currentHostState().promotionFiltersApplied(
                            currentHostState().filterDraft().copy(category = category, page = 1),
                        ),
                    )
                },
                onPageSelected = { page ->
                    onHostStateChanged(
                        currentHostState().promotionFiltersApplied(
                            currentHostState().promotionState.filters.copy(page = page),
                        ),
                    )
                },
                onClearFilters = { onHostStateChanged(currentHostState().promotionFiltersCleared()) },
                onAction = { action -> onPromotionAction(onRouteChanged, onPlatformMessage, platformActions, action) },
                actionFailure = platformMessage,
                modifier = modifier,
            )
        }
        is GrowthRoute.PromotionDetail -> {
            // A promotion that was never refreshed uses 0, so its key stays stable.
            val refreshNonce = hostState.promotionDetailRefreshNonces[route.id] ?: 0L
            val snapshot = loadCachedState(
                keys = listOf(route, refreshNonce),
                content = hostState.promotionDetailContent(route.id),
                load = { operations.promotionDetail(route.id) },
                onLoaded = { onHostStateChanged(hostState.promotionDetailLoaded(it)) },
                onRefresh = { onHostStateChanged(hostState.promotionDetailRefreshed(route.id)) },
                refreshFailureMessage = "Promotion could not be refreshed.",
            )
            PromotionDetailScreen(
                snapshot = snapshot,
                onAction = { action -> onPromotionAction(onRouteChanged, onPlatformMessage, platformActions, action) },
                onRefresh = { onHostStateChanged(hostState.promotionDetailRefreshed(route.id)) },
                actionFailure = platformMessage,
                onRetry = { onHostStateChanged(hostState.promotionDetailRefreshed(route.id)) },
                modifier = modifier,
            )
        }
        is GrowthRoute.PromotionAnalytics -> {
            // The reporting range is computed from the current time on each composition. It is
            // used by whichever load these keys start.
            val range = promotionAnalyticsRange(Clock.System.now())
            val refreshNonce = hostState.promotionReportRefreshNonces[route.id] ?: 0L
            val snapshot = loadCachedState(
                keys = listOf(route, refreshNonce),
                content = hostState.promotionReportContent(route.id),
                load = { operations.promotionReport(route.id, range.from, range.to) },
                onLoaded = { onHostStateChanged(hostState.promotionReportLoaded(it)) },
                onRefresh = { onHostStateChanged(hostState.promotionReportRefreshed(route.id)) },
                refreshFailureMessage = "Promotion analytics could not be refreshed.",
            )
            PromotionAnalyticsScreen(
                snapshot = snapshot,
                onRefresh = { onHostStateChanged(hostState.promotionReportRefreshed(route.id)) },
                actionFailure = platformMessage,
                onRetry = { onHostStateChanged(hostState.promotionReportRefreshed(route.id)) },
                modifier = modifier,
            )
        }
        GrowthRoute.ChatInbox -> {
            val inboxFilters = hostState.chatFilters
            val inboxRefreshNonce = hostState.chatListRefreshNonce
            // The retain key is the sum of the local and host refresh counters, so bumping either
            // one changes it: local 2 plus host 3 gives 5, and one local refresh gives 6. Filters,
            // route and operations are the keys that start a fresh load.
            val inboxSnapshot = loadRetainedState(
                keys = listOf(operations, route, inboxFilters),
                retainKey = refreshNonce + inboxRefreshNonce,
                load = {
                    reconcileChatRead(
                            filters = inboxFilters,
                            refreshNonce = inboxRefreshNonce,
                            currentHostState = currentHostState,
                            onHostStateChanged = onHostStateChanged,
                        ) {
                            // Only page 1 is loaded here. Later pages come through `onLoadMore`.
                            operations.chatThreads(inboxFilters, 1)
                        }
                },
            )
            // Keyed on operations and filters, so changing filters drops accumulated pages and
            // resets the load-more flags.
            var paged by remember(operations, inboxFilters) { mutableStateOf<PromotionLibraryChat?>(null) }
            var loadMoreFailed by remember(operations, inboxFilters) { mutableStateOf(false) }
            var isLoadingMore by remember(operations, inboxFilters) { mutableStateOf(false) }
            val inboxScope = rememberCoroutineScope()
            val first = (inboxSnapshot as? GrowthContentState.Content<PromotionLibraryChat>)?.value
            // A newly loaded first page replaces any accumulated pages. While the first page is
            // loading or has failed, `first` is null and the accumulated pages stay.
            LaunchedEffect(first) {
                if (first != null) {
                    paged = first
                }
            }
            // These holders let the load-more coroutine read the first page and refresh sum as of
            // when it resumes. Without them it would only see the values from the tap.
            val latestFirst = rememberUpdatedState(first)
            val latestRefresh = rememberUpdatedState(refreshNonce + hostState.chatListRefreshNonce)
            // Accumulated pages win. Until the effect above stores the first page, the first page
            // is shown.
            val displayed = paged ?: first
            val projection = displayed?.let { page ->
                chatInboxProjection(hostState, page.items, page.page.totalCount)
            }
            val contentSnapshot = if (projection != null) {
                GrowthContentState.Content(
                    value = projection.items,
                    failure = if (loadMoreFailed) {
                        GrowthRefreshFailure("More conversations could not be loaded.")
                    } else {
                        (inboxSnapshot as? GrowthContentState.Content<PromotionLibraryChat>)?.failure
                    },
                )
            } else {
                // With no page yet, the loading or failure state passes through.
                inboxSnapshot.map { it.items }
            }
            ChatInboxScreen(
                snapshot = contentSnapshot,
                onOpenThread = { id -> onRouteChanged(GrowthRoute.ChatDetail(id)) },
                onSupport = { onRouteChanged(GrowthRoute.Support()) },
                onRefresh = { refreshNonce += 1 },
                hasMore = displayed?.page?.hasNextPage == true,
                modifier = modifier,
                filters = inboxFilters,
                totalCount = projection?.totalCount,
                onFiltersChanged = { filters -> onHostStateChanged(currentHostState().promotionChatFiltersChanged(filters)) },
                onLoadMore = {
                    val loaded = displayed
                    if (loaded != null && loaded.page.hasNextPage && !isLoadingMore) {
                        // The refresh sum is captured at request time, so the check after the load
                        // can tell whether a refresh happened in between.
                        val requestedRefresh = latestRefresh.value
                        isLoadingMore = true
                        loadMoreFailed = false
                        inboxScope.launch {
                            try {
                                val nextPage = reconcileChatRead(
                                    filters = inboxFilters,
                                    refreshNonce = requestedRefresh,
                                    currentHostState = currentHostState,
                                    onHostStateChanged = onHostStateChanged,
                                ) {
                                    operations.chatThreads(inboxFilters, loaded.page.page + 1)
                                }
                                // Drop the page if the inbox was reloaded while it was loading.
                                if (latestFirst.value === first && latestRefresh.value == requestedRefresh) {
                                    // The page metadata comes from `nextPage`, so the page number
                                    // and `hasNextPage` advance. Items are appended to the ones
                                    // shown when the request started. For example, 40 loaded items
                                    // plus 20 from page 3 gives 60 items reported as page 3.
                                    paged = nextPage.copy(items = loaded.items + nextPage.items)
                                }
                            } catch (cause: CancellationException) {
                                // Cancellation is rethrown, so leaving composition is never
                                // recorded as a load failure.
                                throw cause
                            } catch (cause: Throwable) {
                                loadMoreFailed = true
                            } finally {
                                // Always cleared, so a failed load does not block later load-more
                                // taps.
                                isLoadingMore = false
                            }
                        }
                    }
                },
                isLoadingMore = isLoadingMore,
                countForFilters = { filters ->
                    val chat = operations.chatThreads(filters, 1)
                    if (chat.appliedFilters == filters) chat.page.totalCount else null
                },
                onBack = onBack,
            )
        }
        is GrowthRoute.ChatDetail -> {
            // Composition locals can only be read during composition, so the picker is captured
            // here for use in `onAttach`.
            val uploadPicker = LocalSupportAttachmentPicker.current
            val previewLoader = remember<suspend (String, String) -> ChatAttachmentPreview>(operations) {
                { threadId, attachmentId -> operations.attachmentPreview(threadId, attachmentId) }
            }
            // Keying the scope on operations and thread id gives a new scope per thread. The old
            // scope leaves composition and its coroutines are cancelled.
            val attachmentScope = key(operations, route.id) { rememberCoroutineScope() }
            var isAttachmentBusy by remember(operations, route.id) { mutableStateOf(false) }
            var attachmentError by remember(operations, route.id) { mutableStateOf<String?>(null) }
            var openAttachmentError by remember(operations, route.id) { mutableStateOf<String?>(null) }
            // The thread and its newest message page are loaded together with a null cursor. A
            // response for a different thread id fails the load instead of showing another
            // conversation.
            val threadSnapshot = loadRetainedState(
                keys = listOf(operations, route),
                retainKey = refreshNonce,
                load = {
                    val thread = operations.chatThread(route.id)
                    require(thread.id == route.id) { "Conversation response does not match the requested thread" }
                    ChatDetailContent(thread, operations.olderMessages(route.id, null))
                },
            )
            val threadContent = (threadSnapshot as? GrowthContentState.Content<ChatDetailContent>)?.value
            val knownThread = threadContent?.thread
            LaunchedEffect(operations, route.id, knownThread) {
                threadContent?.thread?.let { thread ->
                    onHostStateChanged(reconcileChatThread(currentHostState(), thread))
                }
            }
            val olderScope = key(operations, route.id) { rememberCoroutineScope() }
            var isLoadingOlder by remember(operations, route.id) { mutableStateOf(false) }
            var olderLoadFailed by remember(operations, route.id) { mutableStateOf(false) }
            var appliedNewestPage by remember(operations, route.id) {
                mutableStateOf<CursorPage<ChatMessage>?>(null)
            }
            // A newest page not yet applied to the host state is merged here so this frame already shows it.
            val displayedPage = threadContent?.page?.let { newest ->
                if (newest != appliedNewestPage) {
                    hostState.refreshedMessages(route.id, newest).chatPages[route.id]
                } else {
                    hostState.chatPages[route.id] ?: newest
                }
            } ?: hostState.chatPages[route.id]
            val contentPage = threadContent?.page
            LaunchedEffect(route.id, contentPage) {
                threadContent?.page?.let { page ->
                    onHostStateChanged(currentHostState().refreshedMessages(route.id, page))
                    // Recorded only after the host update, so the merge above stops once the host
                    // holds this page.
                    appliedNewestPage = page
                }
            }
            var confirmedReadThrough by remember(operations, route.id) { mutableStateOf<String?>(null) }
            var readFailed by remember(operations, route.id) { mutableStateOf(false) }
            var readRevision by remember(operations, route.id) { mutableStateOf(0) }
            // This stays null until thread content has loaded, so a page cached only in host state
            // never triggers a read.
            val newestMessageId = if (threadContent != null) displayedPage?.items?.lastOrNull()?.id else null
            // `readRevision` is in the keys so a retry reruns the effect for the same newest
            // message.
            LaunchedEffect(operations, route.id, newestMessageId, readRevision) {
                val content = threadContent ?: return@LaunchedEffect
                val thread = content.thread
                // No read is sent for a missing, already-read or closed thread, an empty page, or
                // a message already confirmed.
                if (thread == null || !thread.unread || thread.status == "closed" || newestMessageId == null ||
                    confirmedReadThrough == newestMessageId
                ) {
                    return@LaunchedEffect
                }
                readFailed = false
                try {
                    val receipt = operations.markRead(route.id, newestMessageId)
                    // Once `markRead` returns, this stops if the effect was cancelled or restarted
                    // in the meantime, for example by a newer message. A stale message id is then
                    // never recorded as confirmed.
                    currentCoroutineContext().ensureActive()
                    // A receipt for another thread or message throws here and ends up as
                    // `readFailed`.
                    require(receipt.threadId == route.id && receipt.readThroughMessageId == newestMessageId)
                    confirmedReadThrough = newestMessageId
                } catch (cause: CancellationException) {
                    throw cause
                } catch (cause: Throwable) {
                    readFailed = true
                }
            }
            // A normal send is ignored while a reply for this thread is pending, which prevents
            // double sends. A replay bypasses that check so "send again" works for the pending
            // reply.
            val sendReply: (Boolean) -> Unit = { replay ->
                if (replay || !currentHostState().hasPendingChatReply(route.id)) {
                    scope.launch {
                        sendChatReply(
                            threadId = route.id,
                            thread = threadContent?.thread,
                            replay = replay,
                            operations = operations,
                            currentHostState = currentHostState,
                            onHostStateChanged = onHostStateChanged,
                        )
                        // Runs only after `sendChatReply` returns, reloading the thread so the
                        // sent message comes from the server.
                        refreshNonce += 1
                    }
                }
            }
            val messageAttachment = hostState.chatAttachments[route.id]
            // The chat error is hidden while the send is marked as timed out.
            val displayedError = hostState.chatError.takeUnless { hostState.chatSendTimedOut }
            ChatDetailScreen(
                thread = threadContent?.thread?.let { thread ->
                    if (newestMessageId != null && confirmedReadThrough == newestMessageId) {
                        // The read state is cleared locally as soon as the newest message is
                        // confirmed, before the thread reloads.
                        thread.copy(unread = false)
                    } else {
                        thread
                    }
                },
                snapshot = threadSnapshot.map { content -> displayedPage?.items ?: content.page.items },
                draft = hostState.chatDraftFor(route.id),
                olderCursor = displayedPage?.nextCursor,
                onDraftChange = { draft ->
                    val current = currentHostState()
                    if (!current.hasPendingChatReply(route.id)) {
                        // Draft edits are ignored while a reply is pending, so the text being sent
                        // does not change under it.
                        onHostStateChanged(current.chatDraftChanged(route.id, draft))
                    }
                },
                onSend = { sendReply(false) },
                onSendAgain = { sendReply(true) },
                onLoadOlder = {
                    val cursor = displayedPage?.nextCursor
                    if (threadContent != null && cursor != null && !isLoadingOlder) {
                        // The busy flag keeps a second tap from requesting the same cursor twice.
                        isLoadingOlder = true
                        olderLoadFailed = false
                        olderScope.launch {
                            try {
                                val older = operations.olderMessages(route.id, cursor)
                                // Merges into the latest host state, not the one captured when the
                                // tap happened.
                                onHostStateChanged(currentHostState().olderMessagesLoaded(route.id, older))
                            } catch (cause: CancellationException) {
                                throw cause
                            } catch (cause: Throwable) {
                                olderLoadFailed = true
                            } finally {
                                isLoadingOlder = false
                            }
                        }
                    }
                },
                replyUnresolved = hostState.isChatReplyUnresolved(route.id),
                isSending = hostState.pendingReplyThreadId == route.id &&
                    hostState.pendingReplyKey != null &&
                    !hostState.chatSendTimedOut,
                showsReplyRecovery = hostState.isChatReplyUnresolved(route.id),
                replayNow = hostState.canReplayChatReply(route.id),
                onDiscardReply = { onHostStateChanged(currentHostState().chatReplyDiscarded(route.id)) },
                onRefresh = { refreshNonce += 1 },
                olderLoadFailed = olderLoadFailed,
                isLoadingOlder = isLoadingOlder,
                readFailed = readFailed,
                onRetryRead = { readRevision += 1 },
                modifier = modifier,
                attachment = messageAttachment,
                onAttach = {
                    if (!isAttachmentBusy && !currentHostState().hasPendingChatReply(route.id)) {
                        // `isAttachmentBusy` is shared with opening attachments, so a pick and an
                        // open never run at the same time. Picking is also blocked while a reply
                        // is pending.
                        isAttachmentBusy = true
                        attachmentError = null
                        attachmentScope.launch {
                            try {
                                // A null pick leaves the host state unchanged.
                                uploadPicker.pick()?.let { picked ->
                                    onHostStateChanged(currentHostState().chatAttachmentPicked(route.id, picked))
                                }
                            } catch (cause: CancellationException) {
                                throw cause
                            } catch (cause: Throwable) {
                                // A throwable without a message sets the error to null, so nothing
                                // is shown.
                                attachmentError = cause.message
                            } finally {
                                isAttachmentBusy = false
                            }
                        }
                    }
                },
                onClearAttachment = {
                    if (!currentHostState().hasPendingChatReply(route.id)) {
                        // Removes only this thread's attachment.
                        onHostStateChanged(
                            currentHostState().copy(chatAttachments = currentHostState().chatAttachments - route.id),
                        )
                    }
                },
                onOpenAttachment = { attachment ->
                    if (!isAttachmentBusy) {
                        isAttachmentBusy = true
                        openAttachmentError = null
                        attachmentScope.launch {
                            try {
                                val preview = operations.attachmentPreview(route.id, attachment.id)
                                platformActions.openAttachment(preview)
                            } catch (cause: CancellationException) {
                                throw cause
                            } catch (cause: Throwable) {
                                openAttachmentError = cause.message
                            } finally {
                                isAttachmentBusy = false
                            }
                        }
                    }
                },
                isAttachmentBusy = isAttachmentBusy,
                attachmentError = attachmentError,
                onSupport = { onRouteChanged(GrowthRoute.Support()) },
                previewLoader = previewLoader,
                onBack = onBack,
                failureMessage = displayedError,
                openAttachmentError = openAttachmentError,
            )
        }
        GrowthRoute.ConnectedPlatforms -> {
            val connectedPlatforms = loadRetainedState(
                keys = listOf(operations, route),
                retainKey = refreshNonce,
                load = { operations.connectedPlatforms() },
            )
            // The rate query is stored before navigating, so the rates route finds it in host
            // state.
            ConnectedPlatformsScreen(
                snapshot = connectedPlatforms,
                onOpenRates = { platform ->
                    onHostStateChanged(currentHostState().platformRatesRequested(platform))
                    onRouteChanged(GrowthRoute.PlatformRates)
                },
                onRefresh = { refreshNonce += 1 },
                modifier = modifier,
            )
        }
        GrowthRoute.PlatformRates -> {
            // Without a stored query, the default uses the first 10 characters of the ISO-8601
            // instant, which is the UTC date as yyyy-MM-dd. The query is part of the keys, so a
            // new date means a new load.
            val query = hostState.platformRateQuery ?: PlatformRateQuery(
                targetDate = Clock.System.now().toString().take(10),
            )
            val rates = loadRetainedState(
                keys = listOf(operations, route, query),
                retainKey = hostState.platformRateRefreshNonce,
                load = { operations.platformRates(query) },
            )
            // Refresh invalidates the cached rates before bumping the nonce that triggers the
            // reload.
            PlatformRatesScreen(
                snapshot = rates,
                query = query,
                onOpenTarget = { url -> onPlatformMessage(platformActions.openUrl(url)) },
                platformMessage = platformMessage,
                onQueryChange = { changed -> onHostStateChanged(currentHostState().copy(platformRateQuery = changed)) },
                onRefresh = {
                    operations.invalidatePlatformRates(query)
                    onHostStateChanged(currentHostState().refreshedPlatformRates(query))
                },
                modifier = modifier,
                onBack = onBack,
            )
        }
        is GrowthRoute.Support -> if (route.id == null) {
            // Any form edit clears the confirmed case and the pending submission, so neither
            // outlives changed input.
            SupportScreen(
                state = hostState.supportState,
                snapshot = GrowthContentState.Content(hostState.supportState),
                isSubmitting = hostState.supportState.inFlight,
                confirmedCase = hostState.confirmedCase,
                failureMessage = hostState.supportState.operationError,
                uploadInterrupted = hostState.supportState.uploadInterrupted,
                onEvent = { event ->
                    val current = currentHostState()
                    onHostStateChanged(
                        current.copy(
                            supportState = SupportFormReducer.reduce(current.supportState, event).state,
                            confirmedCase = null,
                            pendingSupportSubmission = null,
                        ),
                    )
                },
                onRetry = {
                    scope.launch {
                        // The retry reads host state through `currentHostState`, so it sees state
                        // as of when the coroutine runs.
                        retrySupportSubmission(operations, currentHostState, onHostStateChanged, onRouteChanged)
                    }
                },
                onDismissFailure = {
                    val current = currentHostState()
                    onHostStateChanged(
                        current.copy(
                            supportState = current.supportState.copy(
                                uploadInterrupted = false,
                                operationError = null,
                            ),
                        ),
                    )
                },
                modifier = modifier,
                showsTopBar = true,
                onBack = onBack,
            )
        } else {
            // The persisted thread is shown while the case loads.
            val persistedThread = hostState.supportThreads[route.id]
            val threadSnapshot = loadState(
                keys = listOf(route, hostState.supportThreadRefreshNonce),
                value = persistedThread,
                load = { operations.supportCase(route.id) },
                onLoaded = { thread ->
                    onHostStateChanged(currentHostState().supportThreadLoaded(thread))
                },
            )
            // Same rule as chat replies: a normal send is ignored while one is pending, and a
            // replay bypasses the check.
            val sendReply: (Boolean) -> Unit = { replay ->
                if (replay || !currentHostState().hasPendingSupportReply(route.id)) {
                    scope.launch {
                        sendSupportReply(route.id, replay, operations, currentHostState, onHostStateChanged)
                    }
                }
            }
            SupportThreadDetailScreen(
                snapshot = threadSnapshot.map {
                    // The host copy is preferred over the loaded value, so replies merged into
                    // host state appear.
                    hostState.supportThreads[route.id] ?: it
                },
                draft = hostState.supportReplyDraftFor(route.id),
                isSending = hostState.pendingSupportReplyCaseId == route.id &&
                    hostState.pendingSupportReplyKey != null &&
                    !hostState.supportReplyTimedOut,
                replyUnresolved = hostState.isSupportReplyUnresolved(route.id),
                showsReplyRecovery = hostState.isSupportReplyUnresolved(route.id),
                replayNow = hostState.canReplaySupportReply(route.id),
                onDraftChange = { draft ->
                    val current = currentHostState()
                    if (!current.hasPendingSupportReply(route.id)) {
                        onHostStateChanged(current.supportReplyDraftChanged(route.id, draft))
                    }
                },
                onSend = { sendReply(false) },
                onSendAgain = { sendReply(true) },
                onDiscardReply = { onHostStateChanged(currentHostState().supportReplyDiscarded(route.id)) },
                onRefresh = {
                    val current = currentHostState()
                    onHostStateChanged(current.copy(supportThreadRefreshNonce = current.supportThreadRefreshNonce + 1))
                },
                modifier = modifier,
            )
        }
    }
}
