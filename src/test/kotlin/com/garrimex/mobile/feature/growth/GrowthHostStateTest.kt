/*
 * Tests `GrowthHostState`, an immutable host state for chat and support. Its copy-returning
 * helpers merge cached message pages, track one pending reply per conversation kind, and bump
 * refresh nonces. They also project the chat inbox through filters and reconciled threads. Replies
 * are keyed by thread or case id. A reply started elsewhere leaves an earlier unresolved reply in
 * place, and that reply still blocks new sends on its own thread.
 */
package com.garrimex.mobile.feature.growth

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class GrowthHostStateTest {
    private fun message(id: String) = ChatMessage(id, "support", "body $id", "2026-12-13T02:10:00Z")
    /**
     * Builds a cursor page of messages from the given ids and an optional next cursor.
     */
    private fun page(vararg ids: String, cursor: String? = null) = CursorPage(ids.map(::message), cursor)
    private fun thread(id: String, category: String? = "distribution", status: String? = "open") =
        ChatThread(id, "Subject", "Context", unread = true, updatedAt = "2026-12-13T02:10:00Z", category = category, status = status)

    @Test
    fun aRefreshedPageKeepsTheCachedMessagesBeforeTheOverlap() {
        val state = GrowthHostState(chatPages = mapOf("cht_1" to page("a", "b", "c", "d", cursor = "older")))
        // The fresh page c, d, e overlaps the cached c, d; the cached a, b before the overlap are
        // kept and the cache's "older" cursor survives.
        val refreshed = state.refreshedMessages("cht_1", page("c", "d", "e", cursor = "newer"))
        assertEquals(listOf("a", "b", "c", "d", "e"), refreshed.chatPages.getValue("cht_1").items.map { it.id })
        assertEquals("older", refreshed.chatPages.getValue("cht_1").nextCursor)
    }

    @Test
    fun aRefreshedPageWithNoSharedMessageReplacesTheCache() {
        val state = GrowthHostState(chatPages = mapOf("cht_1" to page("a", "b", cursor = "older")))
        // With no shared message the fresh page replaces the cache, including its "newer" cursor.
        val refreshed = state.refreshedMessages("cht_1", page("x", "y", cursor = "newer"))
        assertEquals(page("x", "y", cursor = "newer"), refreshed.chatPages.getValue("cht_1"))
    }

    @Test
    fun olderMessagesGoBeforeTheLoadedOnesWithoutDuplicates() {
        val state = GrowthHostState(chatPages = mapOf("cht_1" to page("c", "d", cursor = "c1")))
        // The older page a, b, c goes in front, c appears once, and the older page's null cursor
        // marks the end of the history.
        val loaded = state.loadedMessages("cht_1", page("a", "b", "c", cursor = null))
        assertEquals(listOf("a", "b", "c", "d"), loaded.chatPages.getValue("cht_1").items.map { it.id })
        assertNull(loaded.chatPages.getValue("cht_1").nextCursor)
    }

    @Test
    fun discardingAThreadsReplyLeavesAnotherThreadsReplyPending() {
        val state = GrowthHostState(pendingReplyThreadId = "cht_2", pendingReplyKey = "k", pendingReplyBody = "hi")
        // Discarding for cht_1 leaves the pending reply of cht_2 and its key untouched.
        val discarded = state.discardPendingChatReply("cht_1")
        assertEquals("k", discarded.pendingReplyKey)
        assertTrue(discarded.hasPendingChatReply("cht_2"))
    }

    @Test
    fun aReplyCanBeReplayedOnlyAfterItsSendTimedOut() {
        val pending = GrowthHostState(pendingReplyThreadId = "cht_1", pendingReplyKey = "k", pendingReplyBody = "hi")
        // A pending reply whose send has not timed out cannot be replayed.
        assertFalse(pending.canReplayChatReply("cht_1"))
        assertTrue(pending.copy(chatSendTimedOut = true).canReplayChatReply("cht_1"))
    }

    @Test
    fun aReplyBegunElsewhereLeavesTheFirstPendingReplyUnresolved() {
        // cht_1 has a timed-out reply; drafting and starting a reply with key k2 on cht_2 leaves
        // cht_1 pending.
        val chat = GrowthHostState(pendingReplyThreadId = "cht_1", pendingReplyKey = "k1", pendingReplyBody = "hi", chatSendTimedOut = true)
            .chatDraftChanged("cht_2", "hello")
            .beginReply("cht_2") { "k2" }
        assertTrue(chat.isChatReplyUnresolved("cht_1"))
        // Even with the same text, cht_1 cannot send a new reply while its earlier one is
        // unresolved.
        assertFalse(chat.chatDraftChanged("cht_1", "hi").canSendNewChatReply("cht_1"))
        // Support cases follow the same rule, keyed by case id.
        val support = GrowthHostState(pendingSupportReplyCaseId = "sup_1", pendingSupportReplyKey = "k1", pendingSupportReplyBody = "hi")
            .supportReplyDraftChanged("sup_2", "hello")
            .beginSupportReply("sup_2") { "k2" }
        assertTrue(support.isSupportReplyUnresolved("sup_1"))
        assertFalse(support.supportReplyDraftChanged("sup_1", "hi").canSendNewSupportReply("sup_1"))
    }

    @Test
    fun refreshingAPromotionDetailBumpsOnlyThatDetailsNonce() {
        // Two refreshes of the same detail bring its nonce to 2 and add no other entries.
        val state = GrowthHostState().refreshPromotionDetail("fan_abc").refreshPromotionDetail("fan_abc")
        assertEquals(mapOf("fan_abc" to 2L), state.promotionDetailRefreshNonces)
    }

    @Test
    fun theInboxProjectionDropsThreadsOutsideTheFiltersAndTheirTotal() {
        val state = GrowthHostState(chatFilters = ChatFilters(category = "distribution"))
        // The category filter drops the finance thread, and the server total of 2 no longer
        // describes the list, so the total is cleared.
        val projection = state.chatInboxProjection(listOf(thread("cht_1"), thread("cht_2", category = "finance")), 2)
        assertEquals(listOf("cht_1"), projection.items.map { it.id })
        assertNull(projection.totalCount)
    }

    @Test
    fun theInboxProjectionPrefersTheReconciledThread() {
        // The reconciled read copy wins over the list's unread copy, the total of 1 stands, and
        // the list refresh nonce goes up once.
        val state = GrowthHostState().reconcileChatThread(thread("cht_1").copy(unread = false))
        val projection = state.chatInboxProjection(listOf(thread("cht_1")), 1)
        assertFalse(projection.items.single().unread)
        assertEquals(1, projection.totalCount)
        assertEquals(1, state.chatListRefreshNonce)
    }
}
