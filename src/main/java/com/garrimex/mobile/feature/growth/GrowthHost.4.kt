package com.garrimex.mobile.feature.growth

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.garrimex.mobile.core.platform.PlatformActions

import kotlin.time.Clock
import kotlin.time.Duration.Companion.days

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun growthRouteContentLambda1(state: MutableState<Int>): Int = state.value

fun growthRouteContentLambda2(state: MutableState<Int>, value: Int) {
    state.value = value
}

/**
 * Variants taking getState apply the change to the state current at call time.
 */
private fun growthRouteContentLambda5_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, it: PromotionLibrary) = onState(getState().promotionLoaded(it))

private fun growthRouteContentLambda8_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, event: PromotionFilterEvent) = onState(getState().promotionFilterEvent(event))

private fun growthRouteContentLambda9_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, query: String) = onState(getState().promotionFilterEvent(PromotionFilterEvent.Query(query)))

private fun growthRouteContentLambda10_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, scope: String) = onState(getState().promotionFilterEvent(PromotionFilterEvent.Scope(scope)))

/**
 * Pages start at 1. Zero or negative input becomes page 1.
 */
private fun growthRouteContentLambda11_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, i: Int) = onState(getState().promotionFilterEvent(PromotionFilterEvent.Page(i.coerceAtLeast(1))))

private fun growthRouteContentLambda12_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState) = onState(getState().refreshPromotion())

private fun growthRouteContentLambda7_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState) = onState(getState().refreshPromotion())

/**
 * The list handles only OpenDetail and Share, and every other action is ignored here.
 */
private fun growthRouteContentLambda13_0(onRoute: (GrowthRoute) -> Unit, onMessage: (String) -> Unit, actions: PlatformActions, action: PromotionAction) {
    when(action) {
        is PromotionAction.OpenDetail -> onRoute(GrowthRoute.PromotionDetail(action.id))
        is PromotionAction.Share -> onMessage(actions.share(action.url, action.title).message)
        else -> {}
    }
}

/**
 * Variants taking state apply the change to the value captured when the callback was built. Any
 * update made since then is overwritten.
 */
private fun growthRouteContentLambda15_0(onState: (GrowthHostState) -> Unit, state: GrowthHostState, it: PromotionDetail) = onState(state.promotionDetailLoaded(it))

/**
 * The cast throws ClassCastException unless the route is PromotionDetail, so only that route's
 * callbacks may use this.
 */
private fun growthRouteContentLambda16_0(onState: (GrowthHostState) -> Unit, state: GrowthHostState, route: GrowthRoute) = onState(state.promotionDetailRefreshFailed((route as GrowthRoute.PromotionDetail).id))

private fun growthRouteContentLambda18_0(onState: (GrowthHostState) -> Unit, state: GrowthHostState, route: GrowthRoute) = onState(state.refreshPromotionDetail((route as GrowthRoute.PromotionDetail).id))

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

/**
 * The cast throws unless the route is PromotionAnalytics.
 */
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

private fun growthRouteContentLambda43_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, it: ChatFilters) = onState(getState().copy(promotionLibraryFilters = it))

/**
 * Returns when there is no chat, a load is already running, or the page says there is no next
 * page. The loading flag is set before launching, so a second call made before the coroutine
 * starts also returns early.
 */
private fun growthRouteContentLambda44_0(chat: PromotionLibraryChat?, currentChat: PromotionLibraryChat?, scope: CoroutineScope, loading: MutableState<Boolean>, errorShown: MutableState<Boolean>, pageIndex: State<Int>, operations: GrowthSupportOperations, filters: ChatFilters, getState: () -> GrowthHostState, onState: (GrowthHostState) -> Unit, listState: State<*>, messagesPage: MutableState<CursorPage<ChatMessage>>) {
    if(chat == null || growthRouteContentLambda33(loading) || !chat.page.hasNextPage) return
    growthRouteContentLambda34(loading, true)
    growthRouteContentLambda31(errorShown, false)
    // The page index is read now, so the coroutine works with the value from the moment of the
    // request.
    val i = growthRouteContentLambda37(pageIndex)
    scope.launch { growthRouteContent28(operations, filters, chat, getState, i, currentChat, onState, pageIndex, listState, messagesPage, errorShown, loading) }
}

private fun growthRouteContentLambda48(state: MutableState<Boolean>): Boolean = state.value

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
 * Replays need canReplayChatReply and new sends need canSendNewChatReply. A closed thread blocks
 * only new replies, so a pending reply can still be replayed after the thread closes.
 */
private fun growthRouteContentLambda80_0(getState: () -> GrowthHostState, route: GrowthRoute, content: ChatDetailContent?, onState: (GrowthHostState) -> Unit, scope: CoroutineScope, operations: GrowthSupportOperations, sending: MutableState<Boolean>, replay: Boolean) {
    val state = getState()
    val id = (route as GrowthRoute.ChatDetail).id
    if(if(replay) state.canReplayChatReply(id) else state.canSendNewChatReply(id)) {
        if(!replay && content?.thread?.status == "closed") return
        // The lambda builds the idempotency key from the epoch milliseconds, giving keys like
        // "reply-" plus the millisecond count.
        val reply = state.beginReply((route as GrowthRoute.ChatDetail).id) { "reply-${Clock.System.now().toEpochMilliseconds()}" }
        // Body and key are read from the new state before it is published, so the coroutine sends
        // exactly what this reply recorded. requireNotNull throws if beginReply left either unset.
        val body = requireNotNull(reply.pendingReplyBody)
        val key = requireNotNull(reply.pendingReplyKey)
        onState(reply)
        scope.launch { growthRouteContentSendChatReply(operations, route, body, key, reply, onState, getState, sending) }
    }
}

/**
 * Picking is refused while another load runs or a reply for this chat is still pending.
 */
private fun growthRouteContentLambda91_0(getState: () -> GrowthHostState, route: GrowthRoute, scope: CoroutineScope, loading: MutableState<Boolean>, errorMessage: MutableState<String?>, picker: SupportAttachmentPicker, onUpdate: (GrowthHostState) -> Unit) {
    if(growthRouteContentLambda48(loading) || getState().hasPendingChatReply((route as GrowthRoute.ChatDetail).id)) return
    growthRouteContentLambda49(loading, true)
    growthRouteContentLambda52(errorMessage, null)
    scope.launch { growthRouteContent43(picker, getState, route, onUpdate, errorMessage, loading) }
}

private fun growthRouteContentLambda93_0(scope: CoroutineScope, loading: MutableState<Boolean>, errorMessage: MutableState<String?>, operations: GrowthSupportOperations, route: GrowthRoute, actions: PlatformActions, file: ChatAttachment) {
    if(growthRouteContentLambda48(loading)) return
    growthRouteContentLambda49(loading, true)
    growthRouteContentLambda55(errorMessage, null)
    scope.launch { growthRouteContent45(operations, route, file, actions, errorMessage, loading) }
}

/**
 * A null nextCursor means there are no older messages, so the call returns without touching the
 * flags.
 */
private fun growthRouteContentLambda87_0(page: CursorPage<ChatMessage>?, content: ChatDetailContent?, scope: CoroutineScope, loading: MutableState<Boolean>, hasError: MutableState<Boolean>, operations: GrowthSupportOperations, route: GrowthRoute, onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState) {
    val cursor = page?.nextCursor
    if(growthRouteContentLambda59(loading) || cursor == null || content == null) return
    growthRouteContentLambda60(loading, true)
    growthRouteContentLambda63(hasError, false)
    scope.launch { growthRouteContent39(operations, route, cursor, onState, getState, hasError, loading) }
}

private fun growthRouteContentLambda88_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, route: GrowthRoute) = onState(getState().discardPendingChatReply((route as GrowthRoute.ChatDetail).id))

/**
 * Replaces the whole support state with a new draft for this platform, so any draft already being
 * edited is dropped.
 */
private fun growthRouteContentLambda96_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, onRoute: (GrowthRoute) -> Unit, item: ConnectedPlatformHealth) {
    val state = getState()
    onState(state.copy(supportState = SupportUiState(draft = supportDraftForPlatformRepair(item))))
    onRoute(GrowthRoute.Support())
}

private fun growthRouteContentLambda100_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, next: PlatformRateQuery) = onState(getState().platformRateQueryChanged(next))

private fun growthRouteContentLambda99_0(onMessage: (String) -> Unit, actions: PlatformActions, it: String) = onMessage(actions.openHttps(it).message)

/**
 * The rate cache is invalidated only when operations is a GrowthSupportRepository. Other
 * implementations just get the refresh.
 */
private fun growthRouteContentLambda101_0(operations: GrowthSupportOperations, query: PlatformRateQuery, onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState) {
    (operations as? GrowthSupportRepository)?.invalidateRates(query)
    onState(getState().refreshPlatformRates())
}

private fun growthRouteContentLambda103_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, it: SupportCaseThread) = onState(getState().supportThreadLoaded(it))

/**
 * Same replay and new-send split as chat replies, but this path has no closed-thread check.
 */
private fun growthRouteContentLambda105_0(getState: () -> GrowthHostState, route: GrowthRoute, onState: (GrowthHostState) -> Unit, scope: CoroutineScope, operations: GrowthSupportOperations, replay: Boolean) {
    val state = getState()
    if(if(replay) state.canReplaySupportReply((route as GrowthRoute.Support).id) else state.canSendNewSupportReply((route as GrowthRoute.Support).id)) {
        val reply = state.beginSupportReply((route as GrowthRoute.Support).id) { "support-reply-${Clock.System.now().toEpochMilliseconds()}" }
        val body = requireNotNull(reply.pendingSupportReplyBody)
        val key = requireNotNull(reply.pendingSupportReplyKey)
        onState(reply)
        scope.launch { growthRouteContentSendReply(operations, route, body, key, onState, getState) }
    }
}

private fun growthRouteContentLambda109_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState, route: GrowthRoute) = onState(getState().discardPendingSupportReply((route as GrowthRoute.Support).id))

private fun growthRouteContentLambda110_0(onState: (GrowthHostState) -> Unit, getState: () -> GrowthHostState) = onState(getState().refreshSupportThread())

/**
 * Submit goes through the reducer first. Without a CreateCase effect, only the reduced form state
 * is kept and any old error is cleared.
 */
private fun growthRouteContentLambda112_0(getState: () -> GrowthHostState, onState: (GrowthHostState) -> Unit, scope: CoroutineScope, operations: GrowthSupportOperations, onDone: (GrowthHostState) -> Unit) {
    val state = getState()
    val transition = SupportFormReducer.reduce(state.supportState, SupportEvent.Submit)
    val effect = transition.effect as? SupportEffect.CreateCase
    if(effect == null) {
        onState(state.copy(supportState = transition.state, supportError = null))
        return
    }
    // A key carried by the effect is reused so a resubmitted case keeps its key. The time-based
    // key is used only when the effect has none.
    val operationKey = effect.operationKey ?: "support-${Clock.System.now().toEpochMilliseconds()}"
    val pending = SupportFormReducer.reduce(transition.state, SupportEvent.OperationStarted(operationKey))
    // The previous created case and error are cleared before the request starts, so neither shows
    // beside the new pending state.
    onState(state.copy(supportState = pending.state, supportCreatedCase = null, supportError = null))
    scope.launch { growthRouteContent60(operationKey, operations, effect, getState, onState, onDone) }
}

/**
 * Instant.toString() is ISO-8601 in UTC, so take(10) keeps only the yyyy-MM-dd part. Going back 29
 * days means the window spans 30 dates when both ends count, today included.
 */
fun promotionAnalyticsRange(now: kotlin.time.Instant): PromotionAnalyticsRange = PromotionAnalyticsRange(
    from = now.minus(29.days).toString().take(10),
    to = now.toString().take(10),
)

/**
 * A support route gets a back label only when it carries an id, meaning a case is open. The
 * top-level support route returns null.
 */
fun GrowthRoute.nestedBackLabel(): String? = when(this) {
    is GrowthRoute.PromotionDetail -> "Back to promotions"
    is GrowthRoute.PromotionAnalytics -> "Back to promotion"
    is GrowthRoute.ChatDetail -> "Back to messages"
    is GrowthRoute.Support -> id?.let { "Back to support" }
    else -> null
}
