package com.garrimex.mobile.feature.growth

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

object GrowthSupportJson {
    /**
     * Unknown keys are skipped. Lenient parsing and value coercion are off, so a null or
     * unrecognised value for a non-null field fails instead of being replaced by a default.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = true
        isLenient = false
        coerceInputValues = false
    }

    fun decodePromotionLibrary(value: String): PromotionLibrary {
        val envelope = json.decodeFromString<Envelope<List<PromotionDto>>>(value)
        // meta!! throws when the envelope has no meta, so library responses must carry one.
        return PromotionLibrary(envelope.data.map { it.toDomain() }, envelope.meta!!.toDomain())
    }

    fun decodePromotionDetail(value: String): PromotionDetail =
        json.decodeFromString<Envelope<PromotionDetailDto>>(value).data.toDomain()

    fun decodePromotionStyle(value: String): PromotionStyleResult =
        json.decodeFromString<Envelope<PromotionStyleResult>>(value).data

    fun decodePromotionReport(value: String): PromotionReport =
        json.decodeFromString<Envelope<ReportDto>>(value).data.toDomain()

    fun decodeChatThreads(value: String): PromotionLibraryChat {
        val envelope = json.decodeFromString<Envelope<List<ChatThreadDto>>>(value)
        return PromotionLibraryChat(
            envelope.data.map { it.toDomain() },
            envelope.meta!!.toDomain(),
            envelope.meta.appliedFilters,
        )
    }

    fun decodeChatAttachmentGrant(value: String): ChatAttachmentGrant =
        json.decodeFromString<Envelope<ChatAttachmentGrant>>(value).data

    fun decodeChatAttachmentPreview(value: String): ChatAttachmentPreview =
        json.decodeFromString<Envelope<ChatAttachmentPreview>>(value).data

    fun decodeChatThread(value: String): ChatThread =
        json.decodeFromString<Envelope<ChatThreadDto>>(value).data.toDomain()

    fun decodeChatMessages(value: String): CursorPage<ChatMessage> {
        // Message pages decode straight from ChatPageDto rather than an Envelope, and nextCursor
        // passes through unchanged.
        val page = json.decodeFromString<ChatPageDto>(value)
        return CursorPage(page.data.map { it.toDomain() }, page.nextCursor)
    }

    fun decodeConnectedPlatforms(value: String): List<ConnectedPlatformHealth> =
        json.decodeFromString<Envelope<List<PlatformDto>>>(value).data.map { it.toDomain() }

    fun decodePlatformRates(value: String): List<PlatformRate> =
        json.decodeFromString<Envelope<List<RateDto>>>(value).data.map { it.toDomain() }

    fun decodeSupportCase(value: String): SupportCase =
        json.decodeFromString<Envelope<SupportDto>>(value).data.toDomain()

    fun decodeSupportCaseThread(value: String): SupportCaseThread =
        json.decodeFromString<Envelope<SupportThreadDto>>(value).data.toDomain()

    fun decodeDeepLink(value: String): DeepLinkResolution {
        val data = json.decodeFromString<Envelope<DeepLinkDto>>(value).data
        // An available link needs a non-blank route, but targetId may be null.
        if (data.status == "available" && !data.route.isNullOrBlank()) {
            val available = DeepLinkResolution.Available(data.route, data.targetId)
            // The result is discarded; the call only validates the route.
            GrowthRoute.from(available)
            return available
        }
        // Any other response must be exactly "unavailable" with both route and targetId null;
        // otherwise require throws IllegalArgumentException. For example, status "available" with
        // a blank route fails here.
        require(data.status == "unavailable" && data.route == null && data.targetId == null)
        return DeepLinkResolution.Unavailable
    }

    fun decodeReadReceipt(value: String): ReadReceipt {
        // Read receipts use their own ReadReceiptEnvelope, and the three fields are copied into
        // ReadReceipt as they are.
        val data = json.decodeFromString<ReadReceiptEnvelope>(value).data
        return ReadReceipt(data.threadId, data.readThroughMessageId, data.readAt)
    }
}
