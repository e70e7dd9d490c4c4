/*
 * Declares the suspend calls the growth feature makes for promotions, chat threads, support cases,
 * deep links, connected platforms and platform rates. Style editing, attachment preview and
 * attachment grants default to throwing IllegalStateException. The filtered chat listing and the
 * attachment-aware reply check their extra arguments with require and then fall back to their
 * simpler overloads, so an implementer must supply only those simpler forms. Replies, case
 * creation and style updates carry an idempotency key.
 */
package com.garrimex.mobile.feature.growth

interface GrowthSupportOperations {
    suspend fun promotion(filters: PromotionFilters): PromotionLibrary

    suspend fun promotionDetail(id: String): PromotionDetail

    suspend fun promotionReport(
        id: String,
        from: String,
        to: String,
    ): PromotionReport

    suspend fun updatePromotionStyle(
        id: String,
        patch: PromotionStylePatch,
        idempotencyKey: String,
    ): PromotionStyleResult = error("Style editing is unavailable")

    /**
     * Any filter other than a default ChatFilters(), or any page other than 1, fails require with
     * IllegalArgumentException.
     */
    suspend fun chatThreads(filters: ChatFilters, page: Int): PromotionLibraryChat {
        // Only the unfiltered first page is supported by default.
        require(filters == ChatFilters() && page == 1) { "Conversation filters are unavailable." }
        return chatThreads()
    }

    suspend fun chatThreads(): PromotionLibraryChat

    suspend fun chatThread(id: String): ChatThread

    suspend fun reply(
        id: String,
        body: String,
        idempotencyKey: String,
        attachment: ChatAttachmentUpload?,
    ): CursorPage<ChatMessage> {
        // A non-null attachment is rejected here, so supporting uploads needs an override of this
        // overload.
        require(attachment == null) { "Attachments are unavailable." }
        return reply(id, body, idempotencyKey)
    }

    suspend fun reply(
        id: String,
        body: String,
        idempotencyKey: String,
    ): CursorPage<ChatMessage>

    suspend fun attachmentPreview(id: String, attachmentId: String): ChatAttachmentPreview = error("Preview is unavailable.")

    suspend fun attachmentGrant(
        id: String,
        attachmentId: String,
    ): ChatAttachmentGrant = error("Attachment downloads are unavailable.")

    suspend fun olderMessages(
        id: String,
        cursor: String?,
        limit: Int = 50,
    ): CursorPage<ChatMessage>

    suspend fun markRead(
        id: String,
        throughMessageId: String,
    ): ReadReceipt

    suspend fun supportCase(id: String): SupportCaseThread

    suspend fun createSupportCase(
        draft: SupportCaseDraft,
        idempotencyKey: String,
    ): SupportCase

    suspend fun replyToSupportCase(
        id: String,
        body: String,
        idempotencyKey: String,
    ): SupportCaseThread

    suspend fun resolveDeepLink(path: String): DeepLinkResolution

    suspend fun connectedPlatforms(): List<ConnectedPlatformHealth>

    suspend fun platformRates(query: PlatformRateQuery): List<PlatformRate>
}
