/*
 * Forwards every call unchanged to the wrapped GrowthSupportOperations except platformRates, whose
 * results it caches per query. The cache, the bound owner and a generation counter are shared
 * state. Binding a different owner clears the cache and invalidating drops one entry, and both
 * bump the generation, so a load that started earlier fails with CancellationException instead of
 * being stored. Rate reads are serialised by a mutex.
 */
package com.garrimex.mobile.feature.growth

import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class GrowthSupportRepository(
    private val operations: GrowthSupportOperations,
) : GrowthSupportOperations {
    /**
     * Entries match by PlatformRateQuery equality, and an empty list is cached and returned like
     * any other result.
     */
    private val ratesCache = mutableMapOf<PlatformRateQuery, List<PlatformRate>>()
    private var ratesOwner: Any? = null
    private var ratesGeneration = 0L
    private val ratesMutex = Mutex()

    /**
     * Binding an owner equal to the current one keeps the cache, while the first bind always
     * counts as a change because the owner starts null.
     */
    fun bindRatesOwner(owner: Any) {
        if (owner == ratesOwner) return
        ratesOwner = owner
        ratesGeneration += 1
        ratesCache.clear()
    }

    /**
     * The generation bump is global: if a load for query A is running and B is invalidated, A's
     * result is thrown away too.
     */
    fun invalidateRates(query: PlatformRateQuery) {
        ratesGeneration += 1
        ratesCache.remove(query)
    }

    override suspend fun promotion(filters: PromotionFilters): PromotionLibrary = operations.promotion(filters)

    override suspend fun promotionDetail(id: String): PromotionDetail = operations.promotionDetail(id)

    override suspend fun promotionReport(
        id: String,
        from: String,
        to: String,
    ): PromotionReport = operations.promotionReport(id, from, to)

    override suspend fun updatePromotionStyle(
        id: String,
        patch: PromotionStylePatch,
        idempotencyKey: String,
    ): PromotionStyleResult = operations.updatePromotionStyle(id, patch, idempotencyKey)

    override suspend fun chatThreads(
        filters: ChatFilters,
        page: Int,
    ): PromotionLibraryChat = operations.chatThreads(filters, page)

    override suspend fun chatThreads(): PromotionLibraryChat = operations.chatThreads()

    override suspend fun chatThread(id: String): ChatThread = operations.chatThread(id)

    override suspend fun reply(
        id: String,
        body: String,
        idempotencyKey: String,
        attachment: ChatAttachmentUpload?,
    ): CursorPage<ChatMessage> = operations.reply(id, body, idempotencyKey, attachment)

    override suspend fun reply(
        id: String,
        body: String,
        idempotencyKey: String,
    ): CursorPage<ChatMessage> = operations.reply(id, body, idempotencyKey)

    override suspend fun attachmentPreview(
        id: String,
        attachmentId: String,
    ): ChatAttachmentPreview = operations.attachmentPreview(id, attachmentId)

    override suspend fun attachmentGrant(
        id: String,
        attachmentId: String,
    ): ChatAttachmentGrant = operations.attachmentGrant(id, attachmentId)

    /**
     * The interface's default limit of 50 still applies to calls made through this override.
     */
    override suspend fun olderMessages(
        id: String,
        cursor: String?,
        limit: Int,
    ): CursorPage<ChatMessage> =
        operations.olderMessages(id, cursor, limit)

    override suspend fun markRead(
        id: String,
        throughMessageId: String,
    ): ReadReceipt = operations.markRead(id, throughMessageId)

    override suspend fun supportCase(id: String): SupportCaseThread = operations.supportCase(id)

    override suspend fun createSupportCase(
        draft: SupportCaseDraft,
        idempotencyKey: String,
    ): SupportCase = operations.createSupportCase(draft, idempotencyKey)

    override suspend fun replyToSupportCase(
        id: String,
        body: String,
        idempotencyKey: String,
    ): SupportCaseThread = operations.replyToSupportCase(id, body, idempotencyKey)

    override suspend fun resolveDeepLink(path: String): DeepLinkResolution = operations.resolveDeepLink(path)

    override suspend fun connectedPlatforms(): List<ConnectedPlatformHealth> = operations.connectedPlatforms()

    override suspend fun platformRates(query: PlatformRateQuery): List<PlatformRate> =
        ratesMutex.withLock {
            // A hit returns without calling operations, and because of the mutex a second caller
            // for the same query waits for the first load and then hits here.
            ratesCache[query]?.let { return@withLock it }
            val generation = ratesGeneration
            // The load runs while the mutex is held, and if it throws, nothing is cached. Example:
            // the snapshot is 3 and bindRatesOwner during the load makes it 4, so the result is
            // discarded.
            val rates = operations.platformRates(query)
            // Drop the result if the cache was invalidated or rebound while loading.
            if (generation != ratesGeneration) throw CancellationException("Rate read identity changed")
            ratesCache[query] = rates
            rates
        }
}
