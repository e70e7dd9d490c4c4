/*
 * Holds promotion, chat and support screen state as one immutable value, and every change returns
 * a new copy. Refresh nonces are counters that are only ever incremented here, so a changed value
 * marks a new refresh request. Chat and support replies share one flow. A draft is owned by one
 * thread or case, and the begin call captures it under a fresh key. A later success, failure or
 * rejection is applied only if its key and target still match the pending reply. A timed-out reply
 * keeps its key and body for replay, and a reply still pending when another starts is parked as
 * unresolved.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.json.Json

/**
 * Encodes every property, including those still at their default and those that are null, so the
 * encoded output carries the full set of keys.
 */
internal val growthHostStateJson = Json {
    encodeDefaults = true
    explicitNulls = true
}

/**
 * Concatenates the cached items with the newer ones and drops later duplicates by id, so a cached
 * message wins over its repeat; the cursor stays this page's. Example: cached [a, b] plus newer
 * [b, c] gives [a, b, c].
 */
private fun CursorPage<ChatMessage>.appendNewer(newer: CursorPage<ChatMessage>): CursorPage<ChatMessage> =
    CursorPage(items.plus(newer.items).distinctBy { it.id }, nextCursor)

data class GrowthHostState(
    val promotionState: PromotionUiState = PromotionUiState(),
    val promotionRefreshNonce: Long = 0,
    val promotionDetails: Map<String, PromotionDetail> = emptyMap(),
    val promotionReports: Map<String, PromotionReport> = emptyMap(),
    val promotionDetailFailures: Map<String, GrowthRefreshFailure> = emptyMap(),
    val promotionReportFailures: Map<String, GrowthRefreshFailure> = emptyMap(),
    val promotionDetailRefreshNonces: Map<String, Long> = emptyMap(),
    val promotionReportRefreshNonces: Map<String, Long> = emptyMap(),
    val platformRateQuery: PlatformRateQuery? = null,
    val platformRateRefreshNonce: Long = 0,
    val chatPages: Map<String, CursorPage<ChatMessage>> = emptyMap(),
    val chatFilters: ChatFilters = ChatFilters(),
    val chatListRefreshNonce: Int = 0,
    val chatThreadSummaries: Map<String, ChatThread> = emptyMap(),
    val chatAttachments: Map<String, ChatAttachmentUpload> = emptyMap(),
    val pendingReplyAttachment: ChatAttachmentUpload? = null,
    val chatDraft: String = "",
    val chatDraftThreadId: String? = null,
    val pendingReplyKey: String? = null,
    val pendingReplyBody: String? = null,
    val pendingReplyThreadId: String? = null,
    val unresolvedReplyThreadIds: Set<String> = emptySet(),
    val chatSendTimedOut: Boolean = false,
    val chatError: String? = null,
    val supportState: SupportUiState = SupportUiState(),
    val confirmedCase: SupportCase? = null,
    val supportError: String? = null,
    val supportThreads: Map<String, SupportCaseThread> = emptyMap(),
    val supportThreadRefreshNonce: Long = 0,
    val supportReplyDraft: String = "",
    val supportReplyDraftCaseId: String? = null,
    val pendingSupportReplyKey: String? = null,
    val pendingSupportReplyBody: String? = null,
    val pendingSupportReplyCaseId: String? = null,
    val unresolvedSupportReplyCaseIds: Set<String> = emptySet(),
    val supportReplyTimedOut: Boolean = false,
    val supportReplyError: String? = null
) {
    fun promotionLoaded(library: PromotionLibrary): GrowthHostState =
        copy(promotionState = promotionState.copy(library = library))

    fun promotionFiltersChanged(filters: PromotionFilters): GrowthHostState =
        copy(promotionState = promotionState.copy(filters = filters))

    // The reducer handles every event, but only Apply increments promotionRefreshNonce, so editing
    // filters changes state without marking a reload.
    fun promotionFilterEvent(event: PromotionFilterEvent): GrowthHostState =
        copy(
            promotionState = PromotionFilterReducer.reduce(promotionState, event),
            promotionRefreshNonce =
                promotionRefreshNonce + if (event == PromotionFilterEvent.Apply) 1 else 0
        )

    // Clearing keeps the scope tab and starts again from page 1 with no query, status or sort.
    fun promotionFiltersCleared(): GrowthHostState =
        promotionFiltersChanged(PromotionFilters(scope = promotionState.filters.scope))

    fun refreshPromotion(): GrowthHostState =
        copy(promotionRefreshNonce = promotionRefreshNonce + 1)

    // Storing a detail drops any failure recorded for that id, so the content read back carries no
    // stale error.
    fun promotionDetailLoaded(detail: PromotionDetail): GrowthHostState =
        copy(
            promotionDetails = promotionDetails + (detail.id to detail),
            promotionDetailFailures = promotionDetailFailures - detail.id
        )

    fun promotionReportLoaded(report: PromotionReport): GrowthHostState =
        copy(
            promotionReports = promotionReports + (report.id to report),
            promotionReportFailures = promotionReportFailures - report.id
        )

    // A failure sits beside any cached detail rather than replacing it, so the last good data can
    // still be shown with the error.
    fun promotionDetailRefreshFailed(id: String): GrowthHostState =
        copy(
            promotionDetailFailures = promotionDetailFailures + (
                id to GrowthRefreshFailure("Promotion could not be refreshed.")
                )
        )

    // Same rule as for detail failures, applied to the analytics report of the id.
    fun promotionReportRefreshFailed(id: String): GrowthHostState =
        copy(
            promotionReportFailures = promotionReportFailures + (
                id to GrowthRefreshFailure("Promotion analytics could not be refreshed.")
                )
        )

    // Returns null when no detail is cached, even if a failure is recorded, so a failure only
    // surfaces together with content.
    fun promotionDetailContent(id: String): GrowthContentState.Content<PromotionDetail>? =
        promotionDetails[id]?.let {
            GrowthContentState.Content(it, failure = promotionDetailFailures[id])
        }

    fun promotionReportContent(id: String): GrowthContentState.Content<PromotionReport>? =
        promotionReports[id]?.let {
            GrowthContentState.Content(it, failure = promotionReportFailures[id])
        }

    // Clears the id's failure and increments its counter, counting from 0 when absent: no entry
    // becomes 1, and 2 becomes 3.
    fun refreshPromotionDetail(id: String): GrowthHostState =
        copy(
            promotionDetailFailures = promotionDetailFailures - id,
            promotionDetailRefreshNonces = promotionDetailRefreshNonces +
                (id to ((promotionDetailRefreshNonces[id] ?: 0) + 1))
        )

    // Same counting as refreshPromotionDetail, kept separately per report id.
    fun refreshPromotionReport(id: String): GrowthHostState =
        copy(
            promotionReportFailures = promotionReportFailures - id,
            promotionReportRefreshNonces = promotionReportRefreshNonces +
                (id to ((promotionReportRefreshNonces[id] ?: 0) + 1))
        )

    fun platformRateQueryChanged(query: PlatformRateQuery): GrowthHostState =
        copy(platformRateQuery = query)

    fun refreshPlatformRates(): GrowthHostState =
        copy(platformRateRefreshNonce = platformRateRefreshNonce + 1)

    // The first page for a thread is stored as it is; later pages are merged into the cached one
    // by mergeOlder, matching messages by id.
    fun loadedMessages(
        threadId: String,
        page: CursorPage<ChatMessage>
    ): GrowthHostState {
        val existing = chatPages[threadId]
        val next = existing?.mergeOlder(page, ChatMessage::id) ?: page
        return copy(chatPages = chatPages + (threadId to next))
    }

    // Keeps the cached items ahead of the first overlap with the refreshed page
    // and the cached cursor; otherwise the refreshed page replaces the cache.
    fun refreshedMessages(
        threadId: String,
        page: CursorPage<ChatMessage>
    ): GrowthHostState {
        val existing = chatPages[threadId]
        val pageIds = page.items.map(ChatMessage::id).toSet()
        // Index of the first cached message whose id is also in the refreshed page, or -1 when
        // nothing is cached or nothing overlaps.
        val overlap = existing?.items?.indexOfFirst { it.id in pageIds } ?: -1
        // A refreshed page with no next cursor also replaces the cache outright, dropping any
        // older cached items.
        if (existing == null || overlap < 0 || page.nextCursor == null) {
            return copy(chatPages = chatPages + (threadId to page))
        }
        // Example: cached [x, y, a, b] with cursor C1 and refreshed [a, b, c] with cursor C2 give
        // overlap 2, then [x, y, a, b, c] with cursor C1; distinctBy removes repeats the refreshed
        // page may bring.
        val mergedItems = existing.items
            .take(overlap)
            .plus(page.items)
            .distinctBy(ChatMessage::id)
        return copy(
            chatPages = chatPages +
                (threadId to CursorPage(mergedItems, existing.nextCursor))
        )
    }

    // Applies a confirmed reply: it appends the returned page after the cached messages,
    // increments chatListRefreshNonce, and clears the thread's attachment and all pending reply
    // fields. unresolvedReplyThreadIds is left as it is.
    private fun replied(
        threadId: String,
        page: CursorPage<ChatMessage>
    ): GrowthHostState {
        // True when the draft now belongs to another thread; that draft is kept, and otherwise the
        // sent draft is cleared.
        val draftChanged =
            chatDraftThreadId != null && chatDraftThreadId != threadId
        val existing = chatPages[threadId]
        return copy(
            chatPages = chatPages +
                (threadId to (existing?.appendNewer(page) ?: page)),
            chatListRefreshNonce = chatListRefreshNonce + 1,
            chatAttachments = chatAttachments - threadId,
            pendingReplyAttachment = null,
            chatDraft = if (draftChanged) chatDraft else "",
            chatDraftThreadId = if (draftChanged) chatDraftThreadId else null,
            pendingReplyKey = null,
            pendingReplyBody = null,
            pendingReplyThreadId = null,
            chatSendTimedOut = false,
            chatError = null
        )
    }

    // Both key and thread must match, so a late response for a reply that was discarded, rejected
    // or replaced under a new key leaves the state unchanged.
    fun repliedIfPending(
        key: String,
        threadId: String,
        page: CursorPage<ChatMessage>
    ): GrowthHostState =
        if (pendingReplyKey == key && pendingReplyThreadId == threadId) {
            replied(threadId, page)
        } else this

    // A draft with no owning thread is shown for any thread. One owned by another thread reads as
    // empty here.
    // A picked file replaces any earlier attachment of the same thread.
    fun chatAttachmentPicked(threadId: String, upload: ChatAttachmentUpload): GrowthHostState =
        copy(chatAttachments = chatAttachments + (threadId to upload))

    fun chatDraftFor(threadId: String): String =
        if (chatDraftThreadId == null || chatDraftThreadId == threadId) chatDraft else ""

    // There is one draft slot: editing moves it to this thread and replaces whatever text another
    // thread left there.
    fun chatDraftChanged(threadId: String, value: String): GrowthHostState =
        copy(
            chatDraft = value,
            chatDraftThreadId = threadId
        )

    // Pending covers both the live reply and any reply parked as unresolved when another thread
    // began a send.
    fun hasPendingChatReply(threadId: String): Boolean =
        pendingReplyThreadId == threadId || threadId in unresolvedReplyThreadIds

    // A live reply counts as unresolved only after it has timed out, while a parked one always
    // counts; a reply that has just started is pending but not unresolved.
    fun isChatReplyUnresolved(threadId: String): Boolean =
        (pendingReplyThreadId == threadId && chatSendTimedOut) ||
            threadId in unresolvedReplyThreadIds

    // A parked reply blocks new sends here until discardPendingChatReply removes it, since
    // confirming or rejecting a reply leaves unresolvedReplyThreadIds untouched.
    fun canSendNewChatReply(threadId: String): Boolean =
        !hasPendingChatReply(threadId) && chatDraftFor(threadId).isNotBlank()

    // Replay needs this thread's timed-out reply, with both its key and a non-blank body still
    // held.
    fun canReplayChatReply(threadId: String): Boolean =
        chatSendTimedOut &&
            pendingReplyThreadId == threadId &&
            pendingReplyKey != null &&
            !pendingReplyBody.isNullOrBlank()

    // Passing null clears chat reply state for every thread; passing an id clears only that
    // thread's pending reply, draft, attachment and unresolved mark.
    fun discardPendingChatReply(threadId: String? = null): GrowthHostState {
        val clearPending = threadId == null || pendingReplyThreadId == threadId
        val clearDraft = threadId == null || chatDraftThreadId == threadId
        return copy(
            chatAttachments = threadId?.let(chatAttachments::minus).orEmpty(),
            pendingReplyAttachment = if (clearPending) null else pendingReplyAttachment,
            chatDraft = if (clearDraft) "" else chatDraft,
            chatDraftThreadId = if (clearDraft) null else chatDraftThreadId,
            pendingReplyKey = if (clearPending) null else pendingReplyKey,
            pendingReplyBody = if (clearPending) null else pendingReplyBody,
            pendingReplyThreadId = if (clearPending) null else pendingReplyThreadId,
            unresolvedReplyThreadIds = threadId?.let { unresolvedReplyThreadIds - it }
                ?: emptySet(),
            chatSendTimedOut = if (clearPending) false else chatSendTimedOut,
            chatError = if (clearPending) null else chatError
        )
    }

    fun beginReply(
        threadId: String,
        newKey: () -> String
    ): GrowthHostState {
        // A reply already pending in this thread, such as one that timed out, goes out again under
        // its existing key, body and attachment; only the timeout and error are cleared.
        if (pendingReplyThreadId == threadId && pendingReplyKey != null) {
            return copy(chatSendTimedOut = false, chatError = null)
        }
        // A new reply captures the thread's attachment and its visible draft as the body, claims
        // the draft for the thread and takes a key from newKey, which is called only on this path.
        return copy(
            pendingReplyAttachment = chatAttachments[threadId],
            chatDraftThreadId = threadId,
            pendingReplyKey = newKey(),
            pendingReplyBody = chatDraftFor(threadId),
            pendingReplyThreadId = threadId,
            // A reply still pending in another thread stays unresolved there, as after a restore,
            // so it is not sent again under a new key.
            unresolvedReplyThreadIds = unresolvedReplyThreadIds + listOfNotNull(pendingReplyThreadId),
            chatSendTimedOut = false,
            chatError = null
        )
    }

    // Keeps the key, body and attachment, and sets the timeout flag that canReplayChatReply
    // requires.
    private fun replyFailed(): GrowthHostState =
        copy(
            chatSendTimedOut = true,
            chatError = "Message was not confirmed. Replay with the same key."
        )

    fun replyFailedIfPending(key: String, threadId: String): GrowthHostState =
        if (pendingReplyKey == key && pendingReplyThreadId == threadId) replyFailed() else this

    // A rejection drops the pending reply but keeps the draft and the thread's picked attachment,
    // so the reply can be edited and sent again under a new key; the given message becomes
    // chatError.
    fun replyRejectedIfPending(
        key: String,
        threadId: String,
        message: String
    ): GrowthHostState =
        if (pendingReplyKey == key && pendingReplyThreadId == threadId) {
            copy(
                pendingReplyAttachment = null,
                pendingReplyKey = null,
                pendingReplyBody = null,
                pendingReplyThreadId = null,
                chatSendTimedOut = false,
                chatError = message
            )
        } else this

    // A created case resets the form to a fresh SupportUiState and records the case.
    fun supportCreated(case: SupportCase): GrowthHostState =
        copy(
            supportState = SupportUiState(),
            confirmedCase = case,
            supportError = null
        )

    // The form state starts the submission itself; only the host-level supportError is cleared
    // here.
    fun beginSupportSubmission(newKey: () -> String): GrowthHostState =
        copy(supportState = supportState.beginSubmission(newKey), supportError = null)

    // Only inFlight and operationError change on the form, so everything else it holds stays for a
    // retry; the error lives on the form, not in supportError.
    fun supportFailed(): GrowthHostState =
        copy(
            supportState = supportState.copy(
                inFlight = false,
                operationError = "Support request was not confirmed. Retry with the same key."
            ),
            supportError = null
        )

    // Replaces the cached thread for its id and leaves the pending support reply fields untouched.
    fun supportThreadLoaded(thread: SupportCaseThread): GrowthHostState =
        copy(
            supportThreads = supportThreads + (thread.id to thread),
            supportReplyError = null
        )

    fun refreshSupportThread(): GrowthHostState =
        copy(
            supportThreadRefreshNonce = supportThreadRefreshNonce + 1,
            supportReplyError = null
        )

    // Same ownership rule as chatDraftFor: an unowned draft shows for every case, while one owned
    // by another case reads as empty.
    fun supportReplyDraftFor(caseId: String): String =
        if (supportReplyDraftCaseId == null || supportReplyDraftCaseId == caseId) {
            supportReplyDraft
        } else ""

    fun supportReplyDraftChanged(caseId: String, value: String): GrowthHostState =
        copy(
            supportReplyDraft = value,
            supportReplyDraftCaseId = caseId
        )

    // Mirrors hasPendingChatReply, counting both the live reply and replies parked on this case.
    fun hasPendingSupportReply(caseId: String): Boolean =
        pendingSupportReplyCaseId == caseId || caseId in unresolvedSupportReplyCaseIds

    fun isSupportReplyUnresolved(caseId: String): Boolean =
        (pendingSupportReplyCaseId == caseId && supportReplyTimedOut) ||
            caseId in unresolvedSupportReplyCaseIds

    // Unlike chat, the draft is also capped at 4000 characters: 4000 passes, while 4001 blocks
    // sending.
    fun canSendNewSupportReply(caseId: String): Boolean {
        val draft = supportReplyDraftFor(caseId)
        return !hasPendingSupportReply(caseId) &&
            draft.isNotBlank() &&
            draft.length <= 4000
    }

    fun canReplaySupportReply(caseId: String): Boolean =
        supportReplyTimedOut &&
            pendingSupportReplyCaseId == caseId &&
            pendingSupportReplyKey != null &&
            !pendingSupportReplyBody.isNullOrBlank()

    // Same clearing rules as discardPendingChatReply, but with no attachments involved.
    fun discardPendingSupportReply(caseId: String? = null): GrowthHostState {
        val clearReply = caseId == null || pendingSupportReplyCaseId == caseId
        val clearDraft = caseId == null || supportReplyDraftCaseId == caseId
        return copy(
            supportReplyDraft = if (clearDraft) "" else supportReplyDraft,
            supportReplyDraftCaseId = if (clearDraft) null else supportReplyDraftCaseId,
            pendingSupportReplyKey = if (clearReply) null else pendingSupportReplyKey,
            pendingSupportReplyBody = if (clearReply) null else pendingSupportReplyBody,
            pendingSupportReplyCaseId = if (clearReply) null else pendingSupportReplyCaseId,
            unresolvedSupportReplyCaseIds = caseId?.let {
                unresolvedSupportReplyCaseIds - it
            } ?: emptySet(),
            supportReplyTimedOut =
                if (clearReply) false else supportReplyTimedOut,
            supportReplyError = if (clearReply) null else supportReplyError
        )
    }

    fun beginSupportReply(
        caseId: String,
        newKey: () -> String
    ): GrowthHostState {
        // A reply already pending on this case goes out again under its key and body; only the
        // timeout and error are reset.
        if (pendingSupportReplyCaseId == caseId && pendingSupportReplyKey != null) {
            return copy(
                supportReplyTimedOut = false,
                supportReplyError = null
            )
        }
        // newKey is called only for a new reply, whose body is the draft visible for this case.
        return copy(
            supportReplyDraftCaseId = caseId,
            pendingSupportReplyKey = newKey(),
            pendingSupportReplyBody = supportReplyDraftFor(caseId),
            pendingSupportReplyCaseId = caseId,
            // As in beginReply, a reply still pending on another case stays unresolved there.
            unresolvedSupportReplyCaseIds = unresolvedSupportReplyCaseIds + listOfNotNull(pendingSupportReplyCaseId),
            supportReplyTimedOut = false,
            supportReplyError = null
        )
    }

    // Keeps the key and body, and sets the flag that canReplaySupportReply needs.
    private fun supportReplyFailed(): GrowthHostState =
        copy(
            supportReplyTimedOut = true,
            supportReplyError = "Reply was not confirmed. Replay with the same key."
        )

    fun supportReplyFailedIfPending(key: String, caseId: String): GrowthHostState =
        if (pendingSupportReplyKey == key && pendingSupportReplyCaseId == caseId) {
            supportReplyFailed()
        } else this

    // Stores the thread returned by the reply in place of the cached one and clears the draft
    // unless another case owns it; unresolvedSupportReplyCaseIds is left as it is.
    private fun supportReplyConfirmed(thread: SupportCaseThread): GrowthHostState {
        val draftChanged = supportReplyDraftCaseId != null &&
            supportReplyDraftCaseId != thread.id
        return copy(
            supportThreads = supportThreads + (thread.id to thread),
            supportReplyDraft = if (draftChanged) supportReplyDraft else "",
            supportReplyDraftCaseId = if (draftChanged) supportReplyDraftCaseId else null,
            pendingSupportReplyKey = null,
            pendingSupportReplyBody = null,
            pendingSupportReplyCaseId = null,
            supportReplyTimedOut = false,
            supportReplyError = null
        )
    }

    // Also requires the returned thread's id to equal the case, so a thread for another case is
    // never stored for this reply.
    fun supportReplyConfirmedIfPending(
        key: String,
        caseId: String,
        thread: SupportCaseThread
    ): GrowthHostState =
        if (
            pendingSupportReplyKey == key &&
            pendingSupportReplyCaseId == caseId &&
            thread.id == caseId
        ) {
            supportReplyConfirmed(thread)
        } else this
}
