/*
 * Hosts the growth area's screens and routes every user action into one shared GrowthHostState.
 * The screens cover promotions, the chat inbox and threads, connected platforms, platform rates
 * and support cases. GrowthHost restores that state from a saveable snapshot, picks a one- or
 * two-pane layout, and hands rendering to hostContent. hostContent links the host's mutable
 * holders to GrowthRouteContent's plain values and callbacks. GrowthRouteContent picks the screen
 * for the route, starts loads through loadState, loadRetainedState or loadCachedState, and turns
 * each edit into a new immutable state for onHostStateChanged. Callbacks read the newest state
 * through a provider function, and long operations run in coroutine scopes owned by the
 * composition.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.platform.PlatformActions
import com.garrimex.mobile.feature.account.AccountCenterComponent
import com.garrimex.mobile.feature.companion.StudioBackAction
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Clock
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import androidx.compose.runtime.State
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.CoroutineScope

/**
 * initialRoute decides both the screen and the key under which state is saved. ownerIdentity
 * scopes the saved snapshot. ownerSaveableKey, which defaults to ownerIdentity, wraps the whole
 * subtree, so changing it drops every remembered value below. When operations is a
 * GrowthSupportRepository, its rates owner is bound to ownerIdentity on every composition, before
 * anything is remembered.
 */
@Composable
fun GrowthHost(
    initialRoute: GrowthRoute,
    operations: GrowthSupportOperations,
    onBack: () -> Unit,
    onRouteChanged: (GrowthRoute) -> Unit = {},
    platformActions: PlatformActions,
    showBackAction: Boolean = true,
    modifier: Modifier = Modifier,
    accountCenter: AccountCenterComponent? = null,
    locale: String = "en",
    ownerIdentity: Any = operations,
    ownerSaveableKey: Any = ownerIdentity,
) {
    (operations as? GrowthSupportRepository)?.bindRatesOwner(ownerIdentity)
    // Changing ownerSaveableKey leaves this group, so the snapshot, host state and message below
    // all start over, even when ownerIdentity stays the same.
    key(ownerSaveableKey) {
        // The snapshot pairs a route with a GrowthHostState and survives recreation through
        // GrowthHostSnapshot.Saver. A new ownerIdentity replaces it with a fresh snapshot built
        // from initialRoute and a default GrowthHostState.
        val state = rememberSaveable(
            ownerIdentity,
            stateSaver = GrowthHostSnapshot.Saver
        ) { mutableStateOf(GrowthHostSnapshot.save(initialRoute, GrowthHostState())) }
        // hostState and platformMessage are plain remember, so they reset when operations or ownerIdentity
        // change; hostState is then re-read from the saved snapshot.
        key(operations, ownerIdentity) {
            // Read from the snapshot only when this group starts. After that the two stay in step
            // because every state change made in hostContent writes both.
            val hostState = remember { mutableStateOf(state.value.restore().hostState) }
            // Holds the text returned by the last platform action, such as share, copy or open.
            // Every route receives it as its action feedback.
            val platformMessage = remember { mutableStateOf<String?>(null) }

            // Each reported action's message replaces the previous one; only the latest is kept.
            val content: @Composable (GrowthRoute, Modifier) -> Unit = { route, contentModifier ->
                hostContent(
                    operations, state, initialRoute, onRouteChanged, platformActions,
                    accountCenter, locale, onBack, hostState, platformMessage,
                    route, contentModifier,
                )
            }
            // The back action, when shown, sits above the content, and the content takes the rest
            // of the column.
            Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    if (showBackAction) {
                        // For the "my" locale a fixed label is used: one text when the start route
                        // is ChatDetail, another for every other route. Other locales use the
                        // route's nested label and fall back to "Back" when nestedBackLabel
                        // returns null, as it does for top-level routes.
                        val backLabel = if (locale == "my") {
                            if (initialRoute is GrowthRoute.ChatDetail) "\u1005\u102c\u1019\u103b\u102c\u1038\u101e\u102d\u102f\u1037 \u1015\u103c\u1014\u103a\u101b\u1014\u103a" else "\u1014\u1031\u102c\u1000\u103a\u101e\u102d\u102f\u1037"
                        } else {
                            initialRoute.nestedBackLabel() ?: "Back"
                        }
                        StudioBackAction(backLabel, backLabel, onBack)
                    }
                    // Only the empty detail-pane placeholder reads this, and it follows the same
                    // "my" rule as the back label.
                    val strings = locale
                    // Wide chat layouts show the conversation list beside the detail pane.
                    BoxWithConstraints(Modifier.fillMaxSize()) {
                        // Two panes appear only when the width is at least 760dp and the start
                        // route is the inbox or a thread. A 700dp window, or a wide window on any
                        // other route, renders a single pane.
                        if (maxWidth >= 760.dp && (initialRoute == GrowthRoute.ChatInbox || initialRoute is GrowthRoute.ChatDetail)) {
                            Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                                // The list pane is fixed at 320dp and always renders ChatInbox,
                                // even when the host started on a thread. The keys give both panes
                                // stable composition identities, so each keeps its own remembered
                                // load state.
                                androidx.compose.runtime.key("conversation-list") { content(GrowthRoute.ChatInbox, Modifier.width(320.dp).fillMaxHeight()) }
                                VerticalDivider()
                                // The detail pane takes whatever width is left after the list and
                                // the divider. In a 1000dp window that is 680dp minus the
                                // divider's width.
                                Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
                                    if (initialRoute is GrowthRoute.ChatDetail) {
                                        // Both panes share one host state and one message holder.
                                        // Selecting a thread in the list only calls
                                        // onRouteChanged, and the caller decides whether
                                        // initialRoute changes.
                                        androidx.compose.runtime.key("conversation-detail") { content(initialRoute, Modifier.fillMaxSize()) }
                                    } else {
                                        // With the inbox as the start route no thread is selected
                                        // yet, so the detail pane shows a centred prompt.
                                        Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                                            Text(if (strings == "my") "\u1005\u1000\u102c\u1038\u101d\u102d\u102f\u1004\u103a\u1038\u1010\u1005\u103a\u1001\u102f \u101b\u103d\u1031\u1038\u1015\u102b\u104b" else "Select a conversation to read and reply.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                                        }
                                    }
                                }
                            }
                        } else {
                            // Narrow windows and every non-chat route render the start route
                            // across the whole box.
                            content(initialRoute, Modifier.fillMaxSize())
                        }
                    }
            }
        }
    }
}

private fun readSnapshot(state: MutableState<GrowthHostSnapshot>): GrowthHostSnapshot =
    state.value

private fun readString(state: MutableState<String?>): String? =
    state.value

private fun readHostState(state: MutableState<GrowthHostState>): GrowthHostState =
    state.value

private fun writeString(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun writeHostState(state: MutableState<GrowthHostState>, value: GrowthHostState) {
    state.value = value
}

private fun writeSnapshot(state: MutableState<GrowthHostSnapshot>, value: GrowthHostSnapshot) {
    state.value = value
}

// Renders the displayed route; state changes update both the host state and the saved snapshot.
@Composable
private fun hostContent(
    operations: GrowthSupportOperations,
    snapshot: MutableState<GrowthHostSnapshot>,
    route: GrowthRoute,
    onRouteChange: (GrowthRoute) -> Unit,
    actions: PlatformActions,
    component: AccountCenterComponent?,
    sessionAccessToken: String,
    onSessionExpired: () -> Unit,
    hostState: MutableState<GrowthHostState>,
    sceneName: MutableState<String?>,
    displayedRoute: GrowthRoute,
    contentModifier: Modifier,
) {
    // Read during composition, so this composable recomposes whenever the host state changes. The
    // value is what the screen displays.
    val routeState = readHostState(hostState)
    // Callbacks call this provider when they run, so a click or a finished coroutine builds on the
    // newest state and not on the one captured when the lambda was made. It has no keys because
    // hostState is the same holder for the life of its group.
    val routeStateProvider = remember { { readHostState(hostState) } }
    // Recreated only when the snapshot holder or route changes. route is the third argument, which
    // GrowthHost fills with its initialRoute. So even the list pane of the wide layout saves its
    // state under the start route, not under displayedRoute.
    val onStateChange = remember(snapshot, route) {
        { value: GrowthHostState ->
            writeHostState(hostState, value)
            // Writing the snapshot as well as hostState is what lets edits survive recreation. A
            // new snapshot is built on every change.
            writeSnapshot(snapshot, GrowthHostSnapshot.save(route, value))
        }
    }
    // The message holder and its setter become the screen's platform message, so any route can
    // show and replace the result of the last platform action.
    val scene = readString(sceneName)
    val onSceneChange = remember { { value: String? -> writeString(sceneName, value) } }
    // Arguments are positional. The seventh parameter here carries GrowthHost's locale into
    // GrowthRouteContent's locale, and the eighth carries its onBack into onBack.
    GrowthRouteContent(
        displayedRoute,
        operations,
        routeState,
        routeStateProvider,
        onStateChange,
        onRouteChange,
        actions,
        scene,
        onSceneChange,
        component,
        sessionAccessToken,
        onSessionExpired,
        contentModifier,
    )
}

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
    // Runs the chat-reply, support-reply and case-submit coroutines. It is remembered without
    // keys, so a route change alone keeps it; its jobs are cancelled only when this composable
    // leaves the composition.
    val scope = rememberCoroutineScope()
    // Local retry counter for the inbox, thread and connected-platforms routes. It is keyed by
    // route, so it is 0 again on each new route. Its holder is also passed to the chat send
    // helper.
    val refreshNonceState = remember(route) { mutableStateOf(0) }
    var refreshNonce by refreshNonceState
    when (route) {
        // Without an account component the hub cannot be built, so a plain message is shown
        // instead. The hub's inbox link navigates to ChatInbox.
        GrowthRoute.SupportHub -> accountCenter?.let { support ->
            NativeSupportHub(support, locale, platformActions, onBack, { onRouteChanged(GrowthRoute.ChatInbox) }, modifier)
        } ?: Text("Support is unavailable.")
        // Both routes share one screen and one load. The load reruns when the route, the filters
        // or the promotion refresh nonce change. The previous library is passed as the value, so a
        // new filter shows old results marked as refreshing, and a failure keeps them with the
        // given message.
        GrowthRoute.PromotionServices, GrowthRoute.PromotionLibrary -> {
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
                onLoaded = { library -> onHostStateChanged(currentHostState().promotionLoaded(library)) },
                failureMessage = "Music Links could not be refreshed. Your previous results are still shown.",
            )
            // Picking a category keeps the other filters but resets to page 1, so a new scope
            // chosen on page 3 requests page 1. Picking a page changes only the page. Every
            // handler here reads currentHostState() at click time, and actions go through
            // growthRouteContentLambda17_0.
            PromotionLibraryScreen(
                snapshot = promotionSnapshot,
                onOpenPromotion = { id -> onRouteChanged(GrowthRoute.PromotionDetail(id)) },
                onRefresh = { onHostStateChanged(currentHostState().refreshPromotion()) },
                filters = hostState.promotionState.filters,
                filterSheet = hostState.promotionState.filterSheet,
                onFilterEvent = { event -> onHostStateChanged(currentHostState().promotionFilterEvent(event)) },
                onSearchChange = { onHostStateChanged(currentHostState().promotionFilterEvent(PromotionFilterEvent.Query(it))) },
                onCategorySelected = { category ->
                    onHostStateChanged(
                        currentHostState().promotionFiltersChanged(
                            currentHostState().promotionState.filters.copy(scope = category, page = 1),
                        ),
                    )
                },
                onPageSelected = { page ->
                    onHostStateChanged(
                        currentHostState().promotionFiltersChanged(
                            currentHostState().promotionState.filters.copy(page = page),
                        ),
                    )
                },
                onClearFilters = { onHostStateChanged(currentHostState().promotionFiltersCleared()) },
                onAction = { action -> growthRouteContentLambda17_0(onRouteChanged, onPlatformMessage, platformActions, action) },
                actionFailure = platformMessage,
                modifier = modifier,
            )
        }
        is GrowthRoute.PromotionDetail -> {
            // Each promotion id has its own refresh nonce, 0 when none is stored. A change to this
            // id's nonce alone reruns its load.
            val refreshNonce = hostState.promotionDetailRefreshNonces[route.id] ?: 0L
            // Content already stored in the host state for this id shows at once on a return
            // visit; only a first visit waits for loading. The loaded detail is merged into the
            // newest state, and a failed refresh is also recorded there for this id.
            val snapshot = loadCachedState(
                keys = listOf(route, refreshNonce),
                content = hostState.promotionDetailContent(route.id),
                load = { operations.promotionDetail(route.id) },
                onLoaded = { onHostStateChanged(currentHostState().promotionDetailLoaded(it)) },
                onRefreshFailed = { onHostStateChanged(currentHostState().promotionDetailRefreshFailed(route.id)) },
                refreshFailureMessage = "Promotion could not be refreshed.",
            )
            // Refresh and retry build on hostState as captured in this composition, not on
            // currentHostState(), and both request the same refreshPromotionDetail change.
            PromotionDetailScreen(
                state = snapshot,
                onAction = { action -> growthRouteContentLambda17_0(onRouteChanged, onPlatformMessage, platformActions, action) },
                onRefresh = { onHostStateChanged(hostState.refreshPromotionDetail(route.id)) },
                actionMessage = platformMessage,
                onRetry = { onHostStateChanged(hostState.refreshPromotionDetail(route.id)) },
                modifier = modifier,
            )
        }
        is GrowthRoute.PromotionAnalytics -> {
            // Recomputed from the clock on each composition. The load lambda uses the range from
            // the composition in which its effect started.
            val range = promotionAnalyticsRange(Clock.System.now())
            // Per-id nonce for reports, defaulting to 0, which drives reloads the same way as for
            // promotion details.
            val refreshNonce = hostState.promotionReportRefreshNonces[route.id] ?: 0L
            // The range is not one of the keys, so a date change alone does not reload; only a
            // route or nonce change does. A reload after the UTC date changes asks for the shifted
            // window.
            val snapshot = loadCachedState(
                keys = listOf(route, refreshNonce),
                content = hostState.promotionReportContent(route.id),
                load = { operations.promotionReport(route.id, range.from, range.to) },
                onLoaded = { onHostStateChanged(currentHostState().promotionReportLoaded(it)) },
                onRefreshFailed = { onHostStateChanged(currentHostState().promotionReportRefreshFailed(route.id)) },
                refreshFailureMessage = "Promotion analytics could not be refreshed.",
            )
            // As with details, refresh and retry build on the captured hostState.
            PromotionAnalyticsScreen(
                state = snapshot,
                onRefresh = { onHostStateChanged(hostState.refreshPromotionReport(route.id)) },
                actionMessage = platformMessage,
                onRetry = { onHostStateChanged(hostState.refreshPromotionReport(route.id)) },
                modifier = modifier,
            )
        }
        GrowthRoute.ChatInbox -> {
            // Filters and the host's list nonce are read once here, so the first load, paging and
            // the staleness check all work from the same values.
            val inboxFilters = hostState.chatFilters
            val inboxRefreshNonce = hostState.chatListRefreshNonce
            // The retained page resets when operations, the route or the filters change. The
            // retain key is the local retry counter plus the host's list nonce, so bumping either
            // one reloads page 1 while the last page stays visible; for example 0 + 2 becomes 1 +
            // 2 after a retry. reconcileChatRead receives the nonce, the state provider and the
            // setter along with the loader.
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
                            operations.chatThreads(inboxFilters, 1)
                        }
                },
            )
            // Holds the first page plus every page appended after it. It resets to null when
            // operations or filters change, so a new filter never shows pages loaded for the old
            // one.
            var paged by remember(operations, inboxFilters) { mutableStateOf<PromotionLibraryChat?>(null) }
            // The load-more error and busy flags reset with the same keys as the accumulated
            // pages.
            var loadMoreFailed by remember(operations, inboxFilters) { mutableStateOf(false) }
            var isLoadingMore by remember(operations, inboxFilters) { mutableStateOf(false) }
            // Remembered without keys, so it outlives filter changes and is cancelled only when
            // this composable leaves the composition.
            val inboxScope = rememberCoroutineScope()
            // Null while loading, on error, and for any state other than Content.
            val first = (inboxSnapshot as? GrowthContentState.Content<PromotionLibraryChat>)?.value
            // Each new first page, from a retry, a refresh or a filter change, replaces the
            // accumulated pages, so paging starts over from it.
            LaunchedEffect(first) {
                if (first != null) {
                    paged = first
                }
            }
            // These holders always return the values from the newest composition. The load-more
            // coroutine compares them with the values it captured at launch.
            val latestFirst = rememberUpdatedState(first)
            val latestRefresh = rememberUpdatedState(refreshNonce + hostState.chatListRefreshNonce)
            // Accumulated pages win once present. Until the effect above copies the first page in,
            // the first page is shown directly.
            val displayed = paged ?: first
            // The host state projects the raw items with the page's total count. The result
            // supplies both the list shown and the total passed to the screen.
            val projection = displayed?.let { page ->
                hostState.chatInboxProjection(page.items, page.page.totalCount)
            }
            // A load-more failure takes the place of the first page's refresh failure while the
            // accumulated items stay visible. Without a projection, the raw load state is shown,
            // mapped to its items.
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
                inboxSnapshot.map { it.items }
            }
            // Retry bumps only the local counter, which reloads page 1 through the retain key.
            // Filter changes go to the host state and reset paging through the keys above. hasMore
            // stays false until a page reports a next page. previewCount fetches page 1 for
            // candidate filters and returns its total only when the result reports exactly those
            // filters as applied; otherwise it returns null.
            ChatInboxScreen(
                state = contentSnapshot,
                onThreadSelected = { id -> onRouteChanged(GrowthRoute.ChatDetail(id)) },
                onNewConversation = { onRouteChanged(GrowthRoute.Support()) },
                onRetry = { refreshNonce += 1 },
                hasMore = displayed?.page?.hasNextPage == true,
                modifier = modifier,
                filters = inboxFilters,
                totalCount = projection?.totalCount,
                onFiltersChanged = { filters -> onHostStateChanged(currentHostState().copy(chatFilters = filters)) },
                onLoadMore = {
                    val loaded = displayed
                    if (loaded != null && loaded.page.hasNextPage && !isLoadingMore) {
                        // The combined nonce at launch. If a refresh starts while the next page
                        // loads, the two values no longer match and the page is dropped.
                        val requestedRefresh = latestRefresh.value
                        // Set before launching, so a second tap in the same frame is stopped by
                        // the isLoadingMore check.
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
                                    // Requests the page after the last one shown, for example page
                                    // 3 when pages 1 and 2 are displayed.
                                    operations.chatThreads(inboxFilters, loaded.page.currentPage + 1)
                                }
                                // Drop the page if the inbox was reloaded while it was loading.
                                if (latestFirst.value === first && latestRefresh.value == requestedRefresh) {
                                    // Appends the new items to those already shown and takes
                                    // paging info from the new page. With 40 items shown and 20
                                    // arriving, 60 are listed, and hasNextPage follows the new
                                    // page.
                                    paged = nextPage.copy(items = loaded.items + nextPage.items)
                                }
                            } catch (cause: CancellationException) {
                                // Cancellation is rethrown so the coroutine ends as cancelled.
                                // Only other failures set the error flag, and the busy flag is
                                // cleared in every case.
                                throw cause
                            } catch (cause: Throwable) {
                                loadMoreFailed = true
                            } finally {
                                isLoadingMore = false
                            }
                        }
                    }
                },
                loadingMore = isLoadingMore,
                previewCount = { filters ->
                    val chat = operations.chatThreads(filters, 1)
                    if (chat.appliedFilters == filters) chat.page.totalCount else null
                },
                onBack = onBack,
            )
        }
        is GrowthRoute.ChatDetail -> {
            // The picker is supplied through a composition local, not a parameter.
            val uploadPicker = LocalSupportAttachmentPicker.current
            // Remembered per operations, so the screen gets a stable loader. It fetches the
            // preview of one attachment in one thread.
            val previewLoader = remember<suspend (String, String) -> ChatAttachmentPreview>(operations) {
                { threadId, attachmentId -> operations.attachmentPreview(threadId, attachmentId) }
            }
            // Keyed by operations and thread id. Opening another thread creates a new scope, and
            // the old scope, leaving the composition, cancels any pick or download still running.
            val attachmentScope = key(operations, route.id) { rememberCoroutineScope() }
            // Shared by attach and download, so only one of them runs at a time. Their error texts
            // are kept apart.
            var isAttachmentBusy by remember(operations, route.id) { mutableStateOf(false) }
            var attachmentError by remember(operations, route.id) { mutableStateOf<String?>(null) }
            var openAttachmentError by remember(operations, route.id) { mutableStateOf<String?>(null) }
            // Loads the thread and its newest message page, using a null cursor. A response for
            // another thread fails the require. The loader turns that into an error, or into a
            // failure note over content already shown. The retry counter reloads while the last
            // result stays visible.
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
            // Whenever the loaded thread differs from the last one seen, the host state reconciles
            // its copy with it.
            LaunchedEffect(operations, route.id, knownThread) {
                threadContent?.thread?.let { thread ->
                    onHostStateChanged(currentHostState().reconcileChatThread(thread))
                }
            }
            // Separate scope and flags for loading older messages, reset for each thread.
            val olderScope = key(operations, route.id) { rememberCoroutineScope() }
            var isLoadingOlder by remember(operations, route.id) { mutableStateOf(false) }
            var olderLoadFailed by remember(operations, route.id) { mutableStateOf(false) }
            // The newest page last written into the host state. Comparing it with the loaded page
            // shows whether the host state already holds that page.
            var appliedNewestPage by remember(operations, route.id) {
                mutableStateOf<CursorPage<ChatMessage>?>(null)
            }
            // A newest page not yet applied to the host state is merged here so this frame already shows it.
            val displayedPage = threadContent?.page?.let { newest ->
                if (newest != appliedNewestPage) {
                    // Builds a merged state for display only, so this frame already shows the new
                    // page; the effect below writes the same merge into the host state. With no
                    // loaded content, the host state's stored page is used as is.
                    hostState.refreshedMessages(route.id, newest).chatPages[route.id]
                } else {
                    // Once applied, the host state's page wins, because it may also contain older
                    // messages loaded since.
                    hostState.chatPages[route.id] ?: newest
                }
            } ?: hostState.chatPages[route.id]
            val contentPage = threadContent?.page
            // Runs when a new newest page arrives for this thread. It merges the page into the
            // host state and then records it, so the display above stops merging it again.
            LaunchedEffect(route.id, contentPage) {
                threadContent?.page?.let { page ->
                    onHostStateChanged(currentHostState().refreshedMessages(route.id, page))
                    appliedNewestPage = page
                }
            }
            // The last message id the server confirmed as read for this thread. The thread is
            // shown as read only once this matches the newest id.
            var confirmedReadThrough by remember(operations, route.id) { mutableStateOf<String?>(null) }
            var readFailed by remember(operations, route.id) { mutableStateOf(false) }
            // The read retry bumps this so the effect reruns with unchanged ids.
            var readRevision by remember(operations, route.id) { mutableStateOf(0) }
            // Set only once the thread has loaded, so no receipt is sent for messages that come
            // only from the host state.
            val newestMessageId = if (threadContent != null) displayedPage?.items?.lastOrNull()?.id else null
            // Reruns when the newest id changes or on retry. A new id cancels a receipt still in
            // flight.
            LaunchedEffect(operations, route.id, newestMessageId, readRevision) {
                val content = threadContent ?: return@LaunchedEffect
                val thread = content.thread
                // No receipt is sent for a missing, already read or closed thread, for a thread
                // with no messages, or when this id is already confirmed. A retry after success
                // therefore does nothing.
                if (thread == null || !thread.unread || thread.status == "closed" || newestMessageId == null ||
                    confirmedReadThrough == newestMessageId
                ) {
                    return@LaunchedEffect
                }
                readFailed = false
                try {
                    val receipt = operations.markRead(route.id, newestMessageId)
                    // Stops if the effect was cancelled while markRead ran, so a stale receipt
                    // never updates the confirmed id.
                    currentCoroutineContext().ensureActive()
                    // A receipt naming another thread or message counts as a failure and shows the
                    // read error.
                    require(receipt.threadId == route.id && receipt.readThroughMessageId == newestMessageId)
                    confirmedReadThrough = newestMessageId
                } catch (cause: CancellationException) {
                    throw cause
                } catch (cause: Throwable) {
                    readFailed = true
                }
            }
            // A replay skips the pending check because it resends the pending reply itself. A new
            // send is ignored while a reply is pending.
            val sendReply: (Boolean) -> Unit = { replay ->
                if (replay || !currentHostState().hasPendingChatReply(route.id)) {
                    growthRouteContentLambda80_0(currentHostState, route, threadContent, onHostStateChanged, scope, operations, refreshNonceState, replay)
                }
            }
            val messageAttachment = hostState.chatAttachments[route.id]
            // The reply error is hidden after a send times out; that case is shown through the
            // unresolved and replay flags instead.
            val displayedError = hostState.chatError.takeUnless { hostState.chatSendTimedOut }
            // The message list prefers the host state's page, which holds merged and older
            // messages, over the raw loaded page. cursor is that page's next cursor, used to load
            // older messages.
            ChatDetailScreen(
                thread = threadContent?.thread?.let { thread ->
                    if (newestMessageId != null && confirmedReadThrough == newestMessageId) {
                        thread.copy(unread = false)
                    } else {
                        thread
                    }
                },
                messages = threadSnapshot.map { content -> displayedPage?.items ?: content.page.items },
                draft = hostState.chatDraftFor(route.id),
                cursor = displayedPage?.nextCursor,
                onDraftChanged = { draft ->
                    val current = currentHostState()
                    if (!current.hasPendingChatReply(route.id)) {
                        // Draft edits are dropped while a reply is pending, so the text being sent
                        // cannot change under it.
                        onHostStateChanged(current.chatDraftChanged(route.id, draft))
                    }
                },
                onSend = { sendReply(false) },
                onReplay = { sendReply(true) },
                onLoadOlder = {
                    val cursor = displayedPage?.nextCursor
                    if (threadContent != null && cursor != null && !isLoadingOlder) {
                        // Prevents parallel older-page loads. A null cursor means no older page is
                        // offered.
                        isLoadingOlder = true
                        olderLoadFailed = false
                        olderScope.launch {
                            try {
                                val older = operations.olderMessages(route.id, cursor)
                                // Merged into the newest host state, because other changes may
                                // have happened during the request.
                                onHostStateChanged(currentHostState().loadedMessages(route.id, older))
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
                sendTimedOut = hostState.isChatReplyUnresolved(route.id),
                sending = hostState.pendingReplyThreadId == route.id &&
                    hostState.pendingReplyKey != null &&
                    !hostState.chatSendTimedOut,
                awaitingReplay = hostState.isChatReplyUnresolved(route.id),
                replayAvailable = hostState.canReplayChatReply(route.id),
                onDiscardPending = { onHostStateChanged(currentHostState().discardPendingChatReply(route.id)) },
                onRetry = { refreshNonce += 1 },
                olderError = olderLoadFailed,
                olderLoading = isLoadingOlder,
                readError = readFailed,
                onRetryRead = { readRevision += 1 },
                modifier = modifier,
                attachment = messageAttachment,
                onAttach = {
                    if (!isAttachmentBusy && !currentHostState().hasPendingChatReply(route.id)) {
                        // Picking is blocked while a reply is pending or another attachment task
                        // runs. A null pick leaves the attachment unchanged, and a failure shows
                        // the exception's message.
                        isAttachmentBusy = true
                        attachmentError = null
                        attachmentScope.launch {
                            try {
                                uploadPicker.pick()?.let { picked ->
                                    onHostStateChanged(currentHostState().chatAttachmentPicked(route.id, picked))
                                }
                            } catch (cause: CancellationException) {
                                throw cause
                            } catch (cause: Throwable) {
                                attachmentError = cause.message
                            } finally {
                                isAttachmentBusy = false
                            }
                        }
                    }
                },
                onRemoveAttachment = {
                    if (!currentHostState().hasPendingChatReply(route.id)) {
                        // The attachment is not removed while a reply for this thread is pending.
                        onHostStateChanged(
                            currentHostState().copy(chatAttachments = currentHostState().chatAttachments - route.id),
                        )
                    }
                },
                onDownload = { attachment ->
                    if (!isAttachmentBusy) {
                        // downloadChatAttachment also receives setters for the error and busy
                        // flags. The finally block clears the busy flag whatever happens.
                        isAttachmentBusy = true
                        openAttachmentError = null
                        attachmentScope.launch {
                            try {
                                downloadChatAttachment(operations, route, attachment, platformActions, { openAttachmentError = it }, { isAttachmentBusy = it })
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
                attachmentBusy = isAttachmentBusy,
                attachmentError = attachmentError,
                onCreateSupport = { onRouteChanged(GrowthRoute.Support()) },
                previewLoader = previewLoader,
                onBack = onBack,
                replyError = displayedError,
                downloadError = openAttachmentError,
            )
        }
        GrowthRoute.ConnectedPlatforms -> {
            // Retry bumps the local counter, which reloads the list while the last result stays
            // visible.
            val connectedPlatforms = loadRetainedState(
                keys = listOf(operations, route),
                retainKey = refreshNonce,
                load = { operations.connectedPlatforms() },
            )
            // Selecting a platform goes through growthRouteContentLambda96_0, which opens a
            // support form prefilled for that platform.
            ConnectedPlatformsScreen(
                state = connectedPlatforms,
                onPlatformSelected = { platform ->
                    growthRouteContentLambda96_0(onHostStateChanged, currentHostState, onRouteChanged, platform)
                },
                onRetry = { refreshNonce += 1 },
                modifier = modifier,
            )
        }
        GrowthRoute.PlatformRates -> {
            // While no query is stored, a default is built on every composition. Its asOf is the
            // first ten characters of the current instant's ISO text, the UTC calendar date.
            // Because the query is a key, that default, and so the load, changes when the date
            // does.
            val query = hostState.platformRateQuery ?: PlatformRateQuery(
                asOf = Clock.System.now().toString().take(10),
            )
            // Rates stay visible across changes to the host's rate nonce, so a refresh shows the
            // old rates while reloading. A changed query or operations clears them.
            val rates = loadRetainedState(
                keys = listOf(operations, route, query),
                retainKey = hostState.platformRateRefreshNonce,
                load = { operations.platformRates(query) },
            )
            // Query edits are stored in the host state, which changes the load key. Refresh goes
            // through growthRouteContentLambda101_0, and opened links report their result as the
            // platform message.
            PlatformRatesScreen(
                snapshot = rates,
                query = query,
                onOpenTarget = { url -> growthRouteContentLambda99_0(onPlatformMessage, platformActions, url) },
                platformMessage = platformMessage,
                onQueryChange = { changed -> onHostStateChanged(currentHostState().copy(platformRateQuery = changed)) },
                onRefresh = {
                    growthRouteContentLambda101_0(operations, query, onHostStateChanged, currentHostState)
                },
                modifier = modifier,
                onBack = onBack,
            )
        }
        is GrowthRoute.Support -> if (route.id == null) {
            // The form state lives wholly in the host state, so the content state is always
            // Content and nothing is loaded here. Each event is reduced by SupportFormReducer,
            // only its new state is kept, and any confirmed case is cleared, so the confirmation
            // disappears once the user edits.
            SupportScreen(
                state = hostState.supportState,
                contentState = GrowthContentState.Content(hostState.supportState),
                submitting = hostState.supportState.inFlight,
                confirmedCase = hostState.confirmedCase,
                validationError = hostState.supportState.operationError,
                uploadInterrupted = hostState.supportState.uploadInterrupted,
                onEvent = { event ->
                    val current = currentHostState()
                    onHostStateChanged(
                        current.copy(
                            supportState = SupportFormReducer.reduce(current.supportState, event).state,
                            confirmedCase = null,
                        ),
                    )
                },
                onSubmit = {
                    // A retry goes through the same submit, which keeps the pending key.
                    growthRouteContentLambda112_0(currentHostState, onHostStateChanged, scope, operations, onRouteChanged)
                },
                onReattachUpload = {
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
                asSheet = false,
                onCancel = onBack,
            )
        } else {
            // A thread already stored in the host state shows at once while a reload for the route
            // and support nonce runs. Each loaded thread is written back into the host state.
            val persistedThread = hostState.supportThreads[route.id]
            val threadSnapshot = loadState(
                keys = listOf(route, hostState.supportThreadRefreshNonce),
                value = persistedThread,
                load = { operations.supportCase(route.id) },
                onLoaded = { thread ->
                    onHostStateChanged(currentHostState().supportThreadLoaded(thread))
                },
            )
            // The same rule as for chat: a replay skips the pending check, and a new send waits
            // until nothing is pending.
            val sendReply: (Boolean) -> Unit = { replay ->
                if (replay || !currentHostState().hasPendingSupportReply(route.id)) {
                    growthRouteContentLambda105_0(currentHostState, route, onHostStateChanged, scope, operations, replay)
                }
            }
            // The sending, timed-out and replay flags come from the pending support reply fields,
            // and the sending flag turns off once the reply times out. Retry bumps the host's
            // support nonce, which changes the load key.
            SupportThreadDetailScreen(
                state = threadSnapshot.map {
                    // The host state's copy of the thread wins over the loaded one, so updates
                    // written there show without a reload.
                    hostState.supportThreads[route.id] ?: it
                },
                draft = hostState.supportReplyDraftFor(route.id),
                sending = hostState.pendingSupportReplyCaseId == route.id &&
                    hostState.pendingSupportReplyKey != null &&
                    !hostState.supportReplyTimedOut,
                sendTimedOut = hostState.isSupportReplyUnresolved(route.id),
                awaitingReplay = hostState.isSupportReplyUnresolved(route.id),
                replayAvailable = hostState.canReplaySupportReply(route.id),
                onDraftChanged = { draft ->
                    val current = currentHostState()
                    if (!current.hasPendingSupportReply(route.id)) {
                        // Draft edits are dropped while a support reply is pending.
                        onHostStateChanged(current.supportReplyDraftChanged(route.id, draft))
                    }
                },
                onSend = { sendReply(false) },
                onReplay = { sendReply(true) },
                onDiscardPending = { onHostStateChanged(currentHostState().discardPendingSupportReply(route.id)) },
                onRetry = {
                    val current = currentHostState()
                    onHostStateChanged(current.copy(supportThreadRefreshNonce = current.supportThreadRefreshNonce + 1))
                },
                modifier = modifier,
            )
        }
    }
}

fun growthRouteContentLambda1(state: MutableState<Int>): Int = state.value

fun growthRouteContentLambda2(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun growthRouteContentLambda5_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, it: PromotionLibrary) = onState(getState().promotionLoaded(it))

private fun growthRouteContentLambda8_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, event: PromotionFilterEvent) = onState(getState().promotionFilterEvent(event))

private fun growthRouteContentLambda9_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, query: String) = onState(getState().promotionFilterEvent(PromotionFilterEvent.Query(query)))

private fun growthRouteContentLambda10_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, scope: String) = onState(getState().promotionFilterEvent(PromotionFilterEvent.Scope(scope)))

private fun growthRouteContentLambda11_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, i: Int) = onState(getState().promotionFilterEvent(PromotionFilterEvent.Page(i.coerceAtLeast(1))))

private fun growthRouteContentLambda12_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState) = onState(getState().refreshPromotion())

private fun growthRouteContentLambda7_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState) = onState(getState().refreshPromotion())

private fun growthRouteContentLambda13_0(onRoute: (GrowthRoute) -> Unit, onMessage: (String) -> Unit, actions: PlatformActions, action: PromotionAction) {
    when(action) {
        is PromotionAction.OpenDetail -> onRoute(GrowthRoute.PromotionDetail(action.id))
        is PromotionAction.Share -> onMessage(actions.share(action.url, action.title).message)
        else -> {}
    }
}

private fun growthRouteContentLambda15_0(onState: (GrowthHostState) -> Unit, state: GrowthHostState, it: PromotionDetail) = onState(state.promotionDetailLoaded(it))

private fun growthRouteContentLambda16_0(onState: (GrowthHostState) -> Unit, state: GrowthHostState, route: GrowthRoute) = onState(state.promotionDetailRefreshFailed((route as GrowthRoute.PromotionDetail).id))

private fun growthRouteContentLambda18_0(onState: (GrowthHostState) -> Unit, state: GrowthHostState, route: GrowthRoute) = onState(state.refreshPromotionDetail((route as GrowthRoute.PromotionDetail).id))

/**
 * Turns a promotion action into navigation or a platform call. Detail and analytics open new
 * routes. Open, copy and share run through PlatformActions and report the result's message, which
 * becomes the screen's action feedback.
 */
private fun growthRouteContentLambda17_0(onRoute: (GrowthRoute) -> Unit, onMessage: (String) -> Unit, actions: PlatformActions, action: PromotionAction) {
    when(action) {
        is PromotionAction.OpenDetail -> onRoute(GrowthRoute.PromotionDetail(action.id))
        is PromotionAction.OpenAnalytics -> onRoute(GrowthRoute.PromotionAnalytics(action.id))
        is PromotionAction.OpenLive -> onMessage(actions.openHttps(action.url).message)
        is PromotionAction.Copy -> onMessage(actions.copy(action.url, "Promotion link").message)
        is PromotionAction.Share -> onMessage(actions.share(action.url, action.title).message)
    }
}

private fun growthRouteContentLambda19_0(onState: (GrowthHostState) -> Unit, state: GrowthHostState, route: GrowthRoute) = onState(state.refreshPromotionDetail((route as GrowthRoute.PromotionDetail).id))

private fun growthRouteContentLambda21_0(onState: (GrowthHostState) -> Unit, state: GrowthHostState, it: PromotionReport) = onState(state.promotionReportLoaded(it))

private fun growthRouteContentLambda22_0(onState: (GrowthHostState) -> Unit, state: GrowthHostState, route: GrowthRoute) = onState(state.promotionReportRefreshFailed((route as GrowthRoute.PromotionAnalytics).id))

private fun growthRouteContentLambda23_0(onState: (GrowthHostState) -> Unit, state: GrowthHostState, route: GrowthRoute) = onState(state.refreshPromotionReport((route as GrowthRoute.PromotionAnalytics).id))

private fun growthRouteContentLambda24_0(onState: (GrowthHostState) -> Unit, state: GrowthHostState, route: GrowthRoute) = onState(state.refreshPromotionReport((route as GrowthRoute.PromotionAnalytics).id))

private fun growthRouteContentLambda27(state: MutableState<PromotionLibraryChat>): PromotionLibraryChat = state.value

private fun growthRouteContentLambda30(state: MutableState<Boolean>): Boolean = state.value

fun growthRouteContentLambda31(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun growthRouteContentLambda33(state: MutableState<Boolean>): Boolean = state.value

fun growthRouteContentLambda34(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun growthRouteContentLambda43_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, it: ChatFilters) = onState(getState().copy(chatFilters = it))

private fun growthRouteContentLambda44_0(chat: PromotionLibraryChat?, currentChat: PromotionLibraryChat?, scope: CoroutineScope, loading: MutableState<Boolean>, errorShown: MutableState<Boolean>, pageIndex: State<Int>, operations: GrowthSupportOperations, filters: ChatFilters, getState: () -> GrowthHostState, onState: (GrowthHostState) -> Unit, listState: State<PromotionLibraryChat>, messagesPage: MutableState<PromotionLibraryChat?>) {
    if(chat == null || growthRouteContentLambda33(loading) || !chat.page.hasNextPage) return
    growthRouteContentLambda34(loading, true)
    growthRouteContentLambda31(errorShown, false)
    val i = growthRouteContentLambda37(pageIndex)
    scope.launch { loadNextChatPage(operations, filters, currentChat ?: chat, getState, i, chat, onState, { pageIndex.value }, { listState.value }, { messagesPage.value = it }, { errorShown.value = it }, { loading.value = it }) }
}

private fun growthRouteContentLambda48(state: MutableState<Boolean>): Boolean = state.value

private fun growthRouteContentLambda37(state: State<Int>): Int = state.value

private fun growthRouteContentLambda52(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun growthRouteContentLambda55(state: MutableState<String?>, value: String?) {
    state.value = value
}

fun growthRouteContentLambda49(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun growthRouteContentLambda51(state: MutableState<String?>): String? = state.value

private fun growthRouteContentLambda54(state: MutableState<String?>): String? = state.value

private fun growthRouteContentLambda59(state: MutableState<Boolean>): Boolean = state.value

fun growthRouteContentLambda60(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun growthRouteContentLambda62(state: MutableState<Boolean>): Boolean = state.value

fun growthRouteContentLambda63(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun growthRouteContentLambda65(state: MutableState<CursorPage<ChatMessage>>): CursorPage<ChatMessage> = state.value

private fun growthRouteContentLambda70(state: MutableState<String>): String = state.value

private fun growthRouteContentLambda73(state: MutableState<Boolean>): Boolean = state.value

private fun growthRouteContentLambda74(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun growthRouteContentLambda76(state: MutableState<Int>): Int = state.value

private fun growthRouteContentLambda77(state: MutableState<Int>, value: Int) {
    state.value = value
}

/**
 * Starts a chat reply. A replay needs canReplayChatReply, and a new send needs
 * canSendNewChatReply. The pending state is stored before the coroutine starts, so the screen
 * shows sending at once. The route's refresh-counter holder goes along to sendChatReply.
 */
private fun growthRouteContentLambda80_0(getState: () -> GrowthHostState, route: GrowthRoute, content: ChatDetailContent?, onState: (GrowthHostState) -> Unit, scope: CoroutineScope, operations: GrowthSupportOperations, sending: MutableState<Int>, replay: Boolean) {
    val state = getState()
    // The cast holds because this helper is called only from the ChatDetail branch.
    val id = (route as GrowthRoute.ChatDetail).id
    if(if(replay) state.canReplayChatReply(id) else state.canSendNewChatReply(id)) {
        // A closed thread blocks new sends but still allows a replay of the pending reply.
        if(!replay && content?.thread?.status == "closed") return
        // The key factory makes "reply-" followed by the current epoch milliseconds.
        val reply = state.beginReply((route as GrowthRoute.ChatDetail).id) { "reply-${Clock.System.now().toEpochMilliseconds()}" }
        // beginReply must fill the pending body and key; requireNotNull throws if either is
        // missing.
        val body = requireNotNull(reply.pendingReplyBody)
        val key = requireNotNull(reply.pendingReplyKey)
        onState(reply)
        scope.launch { sendChatReply(operations, route, body, key, reply, onState, getState, sending) }
    }
}

private fun growthRouteContentLambda91_0(getState: () -> GrowthHostState, route: GrowthRoute, scope: CoroutineScope, loading: MutableState<Boolean>, errorMessage: MutableState<String?>, picker: SupportAttachmentPicker, onUpdate: (GrowthHostState) -> Unit) {
    if(growthRouteContentLambda48(loading) || getState().hasPendingChatReply((route as GrowthRoute.ChatDetail).id)) return
    growthRouteContentLambda49(loading, true)
    growthRouteContentLambda52(errorMessage, null)
    scope.launch { pickChatAttachment(picker, getState, route, onUpdate, { errorMessage.value = it }, { loading.value = it }) }
}

private fun growthRouteContentLambda93_0(scope: CoroutineScope, loading: MutableState<Boolean>, errorMessage: MutableState<String?>, operations: GrowthSupportOperations, route: GrowthRoute, actions: PlatformActions, file: ChatAttachment) {
    if(growthRouteContentLambda48(loading)) return
    growthRouteContentLambda49(loading, true)
    growthRouteContentLambda55(errorMessage, null)
    scope.launch { downloadChatAttachment(operations, route, file, actions, { errorMessage.value = it }, { loading.value = it }) }
}

private fun growthRouteContentLambda87_0(page: CursorPage<ChatMessage>?, content: ChatDetailContent?, scope: CoroutineScope, loading: MutableState<Boolean>, hasError: MutableState<Boolean>, operations: GrowthSupportOperations, route: GrowthRoute, onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState) {
    val cursor = page?.nextCursor
    if(growthRouteContentLambda59(loading) || cursor == null || content == null) return
    growthRouteContentLambda60(loading, true)
    growthRouteContentLambda63(hasError, false)
    scope.launch { loadOlderChatMessages(operations, route, cursor, onState, getState, { hasError.value = it }, { loading.value = it }) }
}

private fun growthRouteContentLambda88_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, route: GrowthRoute) = onState(getState().discardPendingChatReply((route as GrowthRoute.ChatDetail).id))

private fun growthRouteContentLambda96_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, onRoute: (GrowthRoute) -> Unit, item: ConnectedPlatformHealth) {
    val state = getState()
    // Replaces the whole support form state with a fresh one whose draft is prefilled to repair
    // the chosen platform. It is written before navigation, so the new-case form opens with that
    // draft.
    onState(state.copy(supportState = SupportUiState(draft = supportDraftForPlatformRepair(item))))
    onRoute(GrowthRoute.Support())
}

private fun growthRouteContentLambda100_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, next: PlatformRateQuery) = onState(getState().platformRateQueryChanged(next))

/**
 * Opens the link and reports the result's message as the platform message.
 */
private fun growthRouteContentLambda99_0(onMessage: (String) -> Unit, actions: PlatformActions, it: String) = onMessage(actions.openHttps(it).message)

/**
 * Drops cached rates for the query when operations is a GrowthSupportRepository, then updates the
 * host's rate state so the retained load reruns. Other implementations only get the state update.
 */
private fun growthRouteContentLambda101_0(operations: GrowthSupportOperations, query: PlatformRateQuery, onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState) {
    (operations as? GrowthSupportRepository)?.invalidateRates(query)
    onState(getState().refreshPlatformRates())
}

private fun growthRouteContentLambda103_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, it: SupportCaseThread) = onState(getState().supportThreadLoaded(it))

/**
 * The support version of the chat reply starter. A null case id returns at once, there is no
 * closed-status check, and keys are "support-reply-" followed by the epoch milliseconds.
 */
private fun growthRouteContentLambda105_0(getState: () -> GrowthHostState, route: GrowthRoute, onState: (GrowthHostState) -> Unit, scope: CoroutineScope, operations: GrowthSupportOperations, replay: Boolean) {
    val state = getState()
    val id = (route as GrowthRoute.Support).id ?: return
    if(if(replay) state.canReplaySupportReply(id) else state.canSendNewSupportReply(id)) {
        val reply = state.beginSupportReply(id) { "support-reply-${Clock.System.now().toEpochMilliseconds()}" }
        val body = requireNotNull(reply.pendingSupportReplyBody)
        val key = requireNotNull(reply.pendingSupportReplyKey)
        // The pending reply is stored before the send starts, so the screen marks it as sending
        // right away.
        onState(reply)
        scope.launch { sendSupportReply(operations, route, body, key, onState, getState) }
    }
}

private fun growthRouteContentLambda109_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, route: GrowthRoute) = onState(getState().discardPendingSupportReply((route as GrowthRoute.Support).id))

private fun growthRouteContentLambda110_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState) = onState(getState().refreshSupportThread())

/**
 * Submits the new-case form. A transition without a CreateCase effect only stores the reduced
 * state and clears supportError. Otherwise the effect's operation key is reused when present, and
 * a new "support-" millisecond key is made only when it is null. OperationStarted marks the form
 * pending, confirmedCase and supportError are cleared, and runCreateSupportCase runs with onDone
 * for navigation.
 */
private fun growthRouteContentLambda112_0(getState: () -> GrowthHostState, onState: (GrowthHostState) -> Unit, scope: CoroutineScope, operations: GrowthSupportOperations, onDone: (GrowthRoute) -> Unit) {
    val state = getState()
    val transition = SupportFormReducer.reduce(state.supportState, SupportEvent.Submit)
    val effect = transition.effect as? SupportEffect.CreateCase
    if(effect == null) {
        onState(state.copy(supportState = transition.state, supportError = null))
        return
    }
    val operationKey = effect.operationKey ?: "support-${Clock.System.now().toEpochMilliseconds()}"
    val pending = SupportFormReducer.reduce(transition.state, SupportEvent.OperationStarted(operationKey))
    // The pending state from OperationStarted, not the plain submit transition, is what gets
    // stored.
    onState(state.copy(supportState = pending.state, confirmedCase = null, supportError = null))
    scope.launch { runCreateSupportCase(operationKey, operations, effect, getState, onState, onDone) }
}

/**
 * Covers thirty calendar days including today. from is 29 days before now and to is now, each cut
 * to the first ten characters of its ISO-8601 UTC text, the date part.
 */
fun promotionAnalyticsRange(now: kotlin.time.Instant): PromotionAnalyticsRange = PromotionAnalyticsRange(
    from = now.minus(29.days).toString().take(10),
    to = now.toString().take(10),
)

/**
 * Top-level routes and a Support route without an id return null, and GrowthHost then shows
 * "Back".
 */
fun GrowthRoute.nestedBackLabel(): String? = when(this) {
    is GrowthRoute.PromotionDetail -> "Back to promotions"
    is GrowthRoute.PromotionAnalytics -> "Back to promotion"
    is GrowthRoute.ChatDetail -> "Back to messages"
    is GrowthRoute.Support -> id?.let { "Back to support" }
    else -> null
}

/**
 * Keeps the last value loaded for [keys] and shows it while a new load for [retainKey] runs.
 * Before the first answer the screen shows the loading state.
 */
@Composable
private fun <T> loadRetainedState(
    keys: Any?,
    retainKey: Any?,
    load: suspend () -> T,
): GrowthContentState<T> {
    // Cleared only when keys change. A change to retainKey alone reruns the load in loadState
    // while this cache still holds the last result, which then shows as refreshing content.
    val cache = remember(keys) { mutableStateOf<T?>(null) }
    // Every successful load overwrites the cache, and the setter is remembered per cache so its
    // identity stays stable.
    return loadState(
        keys = listOf(keys, retainKey),
        value = cache.value,
        load = load,
        onLoaded = remember(cache) { { value: T -> cache.value = value } },
    )
}

// A failed refresh keeps the last loaded result and marks it with the failure message; without a
// previous result the screen shows an error. Cancellation is passed on unchanged.
@Composable
private fun <T> loadState(
    keys: Any?,
    value: T?,
    load: suspend () -> T,
    onLoaded: (T) -> Unit,
    failureMessage: String = "This screen could not be refreshed. Your previous results are still shown.",
): GrowthContentState<T> {
    // A fresh holder for each keys value starts as Content when a previous value exists and as
    // Loading otherwise.
    val state = remember(keys) {
        mutableStateOf<GrowthContentState<T>>(
            if (value != null) GrowthContentState.Content(value) else GrowthContentState.Loading
        )
    }
    // The effect captures value, load and onLoaded from the composition in which keys last
    // changed. Later compositions with the same keys neither restart it nor update those captures.
    LaunchedEffect(keys) {
        // With a previous value, the screen shows it marked as refreshing until the load ends.
        if (value != null) state.value = GrowthContentState.Content(value, refreshing = true)
        state.value = try {
            // onLoaded runs only after a successful load, before the new state is assigned.
            GrowthContentState.Content(load()).also { onLoaded(it.value) }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Throwable) {
            // Without a previous value, for example on a first load, a failure becomes the fixed
            // error text.
            value?.let { trusted ->
                GrowthContentState.Content(
                    value = trusted,
                    failure = GrowthRefreshFailure(failureMessage),
                )
            } ?: GrowthContentState.Error("This screen could not be loaded.")
        }
    }
    return state.value
}

/**
 * Keeps a completed Growth view responsive after leaving and returning. A blocking first load has no
 * cached value to pass in and therefore remains blocking; every later refresh preserves the content,
 * and a failed refresh is reported through [onRefreshFailed].
 */
@Composable
private fun <T> loadCachedState(
    keys: Any?,
    content: GrowthContentState.Content<T>?,
    load: suspend () -> T,
    onLoaded: (T) -> Unit,
    onRefreshFailed: () -> Unit,
    refreshFailureMessage: String,
): GrowthContentState<T> {
    // Starts from the cached content when one is given, so a return visit shows it at once, and
    // from Loading otherwise.
    val state = remember(keys) {
        mutableStateOf<GrowthContentState<T>>(content ?: GrowthContentState.Loading)
    }
    LaunchedEffect(keys) {
        // Any earlier failure note is cleared while the new load runs.
        if (content != null) state.value = content.copy(refreshing = true, failure = null)
        state.value = try {
            GrowthContentState.Content(load()).also { onLoaded(it.value) }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Throwable) {
            if (content != null) {
                // The caller is told first; then the cached content is shown with the failure
                // message and refreshing turned off.
                onRefreshFailed()
                content.copy(refreshing = false, failure = GrowthRefreshFailure(refreshFailureMessage))
            } else {
                GrowthContentState.Error("This screen could not be loaded.")
            }
        }
    }
    return state.value
}

/**
 * Transforms only Content and keeps its refreshing flag and failure. Every other state has no
 * value and passes through unchanged, so an Error from the thread load stays an Error for the
 * message list.
 */
private fun <T, R> GrowthContentState<T>.map(transform: (T) -> R): GrowthContentState<R> =
    when (this) {
        GrowthContentState.Loading -> GrowthContentState.Loading
        is GrowthContentState.Content -> GrowthContentState.Content(
            value = transform(value),
            refreshing = refreshing,
            failure = failure,
        )
        is GrowthContentState.Empty -> this
        is GrowthContentState.Error -> this
        is GrowthContentState.Unauthorized -> this
        is GrowthContentState.Unavailable -> this
    }
