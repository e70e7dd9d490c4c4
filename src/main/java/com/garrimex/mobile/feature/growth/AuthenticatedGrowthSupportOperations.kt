/*
 * Implements GrowthSupportOperations by delegating every call to a client obtained per call from
 * MobileApiService.growth with a token supplied by AuthCoordinator.authorized. Each override
 * routes through the private authorized helper, which asks the coordinator for a token, builds the
 * client with it, and invokes the same-named method with the same arguments on that client. The
 * class holds no state of its own beyond the two injected collaborators.
 */
package com.garrimex.mobile.feature.growth

import com.garrimex.mobile.core.auth.AuthCoordinator
import com.garrimex.mobile.core.network.MobileApiService

class AuthenticatedGrowthSupportOperations(
    private val service: MobileApiService,
    private val coordinator: AuthCoordinator,
) : GrowthSupportOperations {
    /**
     * The token arrives through the coordinator's callback, and the block runs with the freshly
     * built client as its receiver; whatever the coordinator does on failure applies uniformly to
     * every operation.
     */
    private suspend fun <T> authorized(call: suspend GrowthSupportOperations.() -> T): T =
        coordinator.authorized { token -> service.growth(token).call() }

    /**
     * Inside the block the lambda receiver is the innermost implicit receiver, so promotion
     * resolves to the client's method rather than recursing into this override.
     */
    override suspend fun promotion(filters: PromotionFilters) =
        authorized { promotion(filters) }

    override suspend fun promotionDetail(id: String) =
        authorized { promotionDetail(id) }

    /**
     * Idempotency keys are forwarded untouched; this layer never creates or alters them, so
     * callers decide their reuse.
     */
    override suspend fun updatePromotionStyle(id: String, patch: PromotionStylePatch, idempotencyKey: String) =
        authorized { updatePromotionStyle(id, patch, idempotencyKey) }

    override suspend fun promotionReport(id: String, from: String, to: String) =
        authorized { promotionReport(id, from, to) }

    override suspend fun chatThreads(): PromotionLibraryChat =
        authorized { chatThreads() }

    override suspend fun chatThreads(filters: ChatFilters, page: Int) =
        authorized { chatThreads(filters, page) }

    override suspend fun chatThread(id: String) =
        authorized { chatThread(id) }

    override suspend fun olderMessages(id: String, cursor: String?, limit: Int) =
        authorized { olderMessages(id, cursor, limit) }

    override suspend fun reply(id: String, body: String, idempotencyKey: String) =
        authorized { reply(id, body, idempotencyKey) }

    /**
     * A null attachment is passed through as is to the client's five-argument overload.
     */
    override suspend fun reply(
        id: String,
        body: String,
        idempotencyKey: String,
        attachment: ChatAttachmentUpload?,
    ) = authorized { reply(id, body, idempotencyKey, attachment) }

    override suspend fun attachmentGrant(id: String, attachmentId: String) =
        authorized { attachmentGrant(id, attachmentId) }

    override suspend fun attachmentPreview(id: String, attachmentId: String) =
        authorized { attachmentPreview(id, attachmentId) }

    override suspend fun markRead(id: String, throughMessageId: String) =
        authorized { markRead(id, throughMessageId) }

    override suspend fun connectedPlatforms() =
        authorized { connectedPlatforms() }

    override suspend fun platformRates(query: PlatformRateQuery) =
        authorized { platformRates(query) }

    override suspend fun createSupportCase(draft: SupportCaseDraft, idempotencyKey: String) =
        authorized { createSupportCase(draft, idempotencyKey) }

    override suspend fun supportCase(id: String) =
        authorized { supportCase(id) }

    override suspend fun replyToSupportCase(id: String, body: String, idempotencyKey: String) =
        authorized { replyToSupportCase(id, body, idempotencyKey) }

    /**
     * Deep-link resolution also goes through the token path.
     */
    override suspend fun resolveDeepLink(path: String) =
        authorized { resolveDeepLink(path) }
}
