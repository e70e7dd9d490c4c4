/*
 * Converts the growth host's route and GrowthHostState into a serializable snapshot and back, so
 * Compose can keep both as one JSON string across process death. The companion's save flattens the
 * state. The platform rate query splits into three nullable strings, chat pages become a list
 * carrying their thread ids, and in-flight replies fold into timed-out flags plus sorted id lists.
 * The Saver encodes that snapshot with growthHostStateJson and decodes it again. restore() then
 * rebuilds route and host state, turning the flattened pieces back into a query, a map and id
 * sets.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.runtime.saveable.Saver
import kotlinx.serialization.Serializable

/**
 * Process-death snapshot of the growth host route and state, saved as JSON through [Saver].
 *
 * Optional fields carry defaults so that snapshots without them still decode.
 */
@Serializable
data class GrowthHostSnapshot(
    val route: GrowthRouteSnapshot,
    val promotion: PromotionSnapshot,
    val promotionRefreshNonce: Long,
    val platformRateTerritory: String? = null,
    val platformRateCurrency: String? = null,
    val platformRateAsOf: String? = null,
    val platformRateRefreshNonce: Long = 0L,
    val chatPages: List<ChatPageSnapshot>,
    val chatSendTimedOut: Boolean,
    /**
     * Sorted thread ids with an unresolved reply (unresolved set plus the active one). When
     * empty and [chatSendTimedOut] is set, restore falls back to the chat detail route's id.
     */
    val pendingReplyThreadIds: List<String> = emptyList(),
    val chatError: String?,
    val supportState: SupportHostSnapshot,
    val confirmedCase: SupportCaseSnapshot?,
    val supportError: String?,
    val supportReplyDraft: String = "",
    val supportReplyTimedOut: Boolean = false,
    /**
     * Sorted case ids with an unresolved reply (unresolved set plus the active one). When
     * empty and [supportReplyTimedOut] is set, restore falls back to the support route's id.
     */
    val pendingSupportReplyCaseIds: List<String> = emptyList(),
    val supportReplyError: String? = null,
) {
    fun restore(): GrowthHostRestoredState {
        // The route is restored first because both id fallbacks below depend on its type.
        val route = route.restore()
        val replyThreadIds = when {
            // A saved id list wins over the route fallback, even when the timed-out flag is also
            // set.
            pendingReplyThreadIds.isNotEmpty() -> pendingReplyThreadIds.toSet()
            // Fallback for snapshots whose id list is empty. If the flag is set and the route is a
            // chat detail with id "t1", the set is {"t1"}. Any other route gives an empty set.
            chatSendTimedOut -> setOfNotNull((route as? GrowthRoute.ChatDetail)?.id)
            else -> emptySet()
        }
        val supportReplyCaseIds = when {
            pendingSupportReplyCaseIds.isNotEmpty() -> pendingSupportReplyCaseIds.toSet()
            // Same fallback for support: only a Support route contributes its id. Otherwise the
            // set stays empty even though supportReplyTimedOut is true.
            supportReplyTimedOut -> setOfNotNull((route as? GrowthRoute.Support)?.id)
            else -> emptySet()
        }
        // The reply draft comes back empty whatever supportReplyDraft holds.
        return GrowthHostRestoredState(
            route = route,
            hostState = GrowthHostState(
                promotionState = PromotionSnapshot.restore(promotion),
                promotionRefreshNonce = promotionRefreshNonce,
                platformRateQuery = if (platformRateTerritory != null && platformRateCurrency != null && platformRateAsOf != null) {
                    // The query is rebuilt only when all three parts were saved. If any one is
                    // missing, for example the currency, the whole query restores as null.
                    PlatformRateQuery(
                        territory = platformRateTerritory,
                        currency = platformRateCurrency,
                        asOf = platformRateAsOf,
                    )
                } else {
                    null
                },
                platformRateRefreshNonce = platformRateRefreshNonce,
                chatPages = chatPages.associate { it.threadId to it.restore() },
                unresolvedReplyThreadIds = replyThreadIds,
                chatSendTimedOut = chatSendTimedOut,
                chatError = chatError,
                supportState = supportState.restore(),
                confirmedCase = confirmedCase?.restore(),
                supportError = supportError,
                supportReplyDraft = "",
                unresolvedSupportReplyCaseIds = supportReplyCaseIds,
                supportReplyTimedOut = supportReplyTimedOut,
                supportReplyError = supportReplyError,
            ),
        )
    }

    companion object {
        val Saver: Saver<GrowthHostSnapshot, String> =
            Saver(
                save = { snapshot -> growthHostStateJson.encodeToString(serializer(), snapshot) },
                restore = { encoded ->
                    try {
                        // Any decode failure, such as a string that no longer matches the schema,
                        // returns null. rememberSaveable then falls back to its initial value
                        // instead of throwing.
                        growthHostStateJson.decodeFromString(serializer(), encoded)
                    } catch (_: Throwable) {
                        null
                    }
                },
            )

        /**
         * A pending reply key or any unresolved id sets the matching timed-out flag, because the
         * key itself is not saved. Pending ids combine the unresolved ones with the active one and
         * are sorted, so unresolved {"c","a"} plus pending "b" gives ["a","b","c"]. The support
         * draft is always written empty.
         */
        fun save(route: GrowthRoute, state: GrowthHostState): GrowthHostSnapshot =
            GrowthHostSnapshot(
                route = GrowthRouteSnapshot.save(route),
                promotion = PromotionSnapshot.save(state.promotionState),
                promotionRefreshNonce = state.promotionRefreshNonce,
                platformRateTerritory = state.platformRateQuery?.territory,
                platformRateCurrency = state.platformRateQuery?.currency,
                platformRateAsOf = state.platformRateQuery?.asOf,
                platformRateRefreshNonce = state.platformRateRefreshNonce,
                chatPages = state.chatPages.map { (threadId, page) ->
                    ChatPageSnapshot.save(threadId, page)
                },
                chatSendTimedOut = state.chatSendTimedOut || state.pendingReplyKey != null ||
                    state.unresolvedReplyThreadIds.isNotEmpty(),
                pendingReplyThreadIds = (
                    state.unresolvedReplyThreadIds + listOfNotNull(state.pendingReplyThreadId)
                    ).sorted(),
                chatError = state.chatError,
                supportState = SupportHostSnapshot.save(state.supportState),
                confirmedCase = state.confirmedCase?.let { SupportCaseSnapshot.save(it) },
                supportError = state.supportError,
                supportReplyDraft = "",
                supportReplyTimedOut = state.supportReplyTimedOut || state.pendingSupportReplyKey != null ||
                    state.unresolvedSupportReplyCaseIds.isNotEmpty(),
                pendingSupportReplyCaseIds = (
                    state.unresolvedSupportReplyCaseIds + listOfNotNull(state.pendingSupportReplyCaseId)
                    ).sorted(),
                supportReplyError = state.supportReplyError,
            )

        /**
         * Delegates to the instance restore(), pairing with save for callers that go through the
         * companion.
         */
        fun restore(snapshot: GrowthHostSnapshot): GrowthHostRestoredState = snapshot.restore()
    }
}
