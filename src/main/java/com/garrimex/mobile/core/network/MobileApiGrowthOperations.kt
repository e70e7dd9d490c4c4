/*
 * Implements GrowthSupportOperations as HTTP calls to the mobile API. Each method builds a path
 * under /api/mobile/v1, URL-encodes every caller-supplied id and query value, and hands the path,
 * the fixed accessToken and an endpoint-specific decoder over GrowthSupportJson to
 * MobileApiService. Reads go through growthGet. Writes go through growthRequest with an explicit
 * method and JSON body, and writes that take an idempotencyKey send it through idempotencyHeaders.
 * The filtered chat listing also checks the server's echo of its page and filters.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.growth.ChatAttachmentUpload
import com.garrimex.mobile.feature.growth.ChatFilters
import com.garrimex.mobile.feature.growth.GrowthSupportJson
import com.garrimex.mobile.feature.growth.GrowthSupportOperations
import com.garrimex.mobile.feature.growth.PlatformRateQuery
import com.garrimex.mobile.feature.growth.PromotionFilters
import com.garrimex.mobile.feature.growth.PromotionLibrary
import com.garrimex.mobile.feature.growth.PromotionLibraryChat
import com.garrimex.mobile.feature.growth.PromotionStylePatch
import com.garrimex.mobile.feature.growth.SupportCaseDraft
import com.garrimex.mobile.feature.growth.SupportCaseRequestDto
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLParameter
import kotlinx.serialization.encodeToString

/**
 * The service and accessToken are fixed at construction and reused by every call, so one instance
 * serves one token; no other state is kept between calls.
 */
class MobileApiGrowthOperations(
    private val service: MobileApiService,
    private val accessToken: String,
) : GrowthSupportOperations {
    /**
     * filters.requireSupported() runs before anything is built, so a rejected filter set never
     * reaches the network.
     */
    override suspend fun promotion(filters: PromotionFilters): PromotionLibrary {
        filters.requireSupported()
        // A null status drops the parameter entirely rather than sending an empty value.
        val status = filters.status?.let { "&status=${it.encodeURLParameter()}" }.orEmpty()
        // Only page is left unencoded because it is an Int, and page_size is pinned at 10. For
        // example, scope "all", query "hits", status null, sort "recent" and page 2 give
        // "?scope=all&q=hits&sort=recent&page=2&page_size=10".
        val query = "?scope=${filters.scope.encodeURLParameter()}&q=${filters.query.encodeURLParameter()}" +
            status + "&sort=${filters.sort.encodeURLParameter()}&page=${filters.page}&page_size=10"
        return service.growthGet(
            path = "/api/mobile/v1/promotion$query",
            accessToken = accessToken,
            decoder = PromotionLibraryDecodeRef(GrowthSupportJson),
        )
    }

    /**
     * Encoding the id keeps characters such as '/' or '?' inside one path segment instead of
     * changing the route.
     */
    override suspend fun promotionDetail(id: String) = service.growthGet(
        path = "/api/mobile/v1/promotion/${id.encodeURLParameter()}",
        accessToken = accessToken,
        decoder = PromotionDetailDecodeRef(GrowthSupportJson),
    )

    /**
     * The patch is serialized with promotionStyleWriteJson, while the response is decoded with
     * GrowthSupportJson, so the write format and read format are configured separately.
     */
    override suspend fun updatePromotionStyle(
        id: String,
        patch: PromotionStylePatch,
        idempotencyKey: String,
    ) = service.growthRequest(
        method = HttpMethod.Patch,
        path = "/api/mobile/v1/promotion/${id.encodeURLParameter()}/style",
        body = promotionStyleWriteJson.encodeToString(patch),
        accessToken = accessToken,
        decoder = PromotionStyleDecodeRef(GrowthSupportJson),
        headers = idempotencyHeaders(idempotencyKey),
    )

    /**
     * The from and to values are encoded but not validated here; their format is whatever the
     * caller passes.
     */
    override suspend fun promotionReport(
        id: String,
        from: String,
        to: String,
    ) = service.growthGet(
        path = "/api/mobile/v1/promotion/${id.encodeURLParameter()}" +
            "/report?from=${from.encodeURLParameter()}&to=${to.encodeURLParameter()}",
        accessToken = accessToken,
        decoder = PromotionReportDecodeRef(GrowthSupportJson),
    )

    /**
     * This unfiltered overload uses ChatThreadsResultDecoder and skips all the page and filter
     * checks of the overload below.
     */
    override suspend fun chatThreads() = service.growthGet(
        path = "/api/mobile/v1/chat",
        accessToken = accessToken,
        decoder = ChatThreadsResultDecoder(GrowthSupportJson),
    )

    /**
     * Preconditions throw IllegalArgumentException before any request, and the response checks
     * throw after it, so a caller never receives a page that doesn't match what it asked for.
     */
    override suspend fun chatThreads(filters: ChatFilters, page: Int): PromotionLibraryChat {
        require(page > 0)
        // A null category or status means "no filter". Any other value must be one of the listed
        // literals, compared case-sensitively.
        require(filters.category == null || filters.category in setOf("distribution", "studio", "finance", "ai"))
        require(filters.status == null || filters.status in setOf("open", "waiting", "resolved", "closed"))
        val category = filters.category?.let { "&category=${it.encodeURLParameter()}" }.orEmpty()
        val status = filters.status?.let { "&status=${it.encodeURLParameter()}" }.orEmpty()
        val chat = service.growthGet(
            path = "/api/mobile/v1/chat?page=$page&limit=50$category$status",
            accessToken = accessToken,
            decoder = ChatThreadsDecoder(GrowthSupportJson),
        )
        // The server must echo the requested page. A mismatch throws with the same message as a
        // filter mismatch.
        require(chat.page.currentPage == page) { "Conversation filters were not applied." }
        // An unfiltered request may be answered without any applied filters.
        require(
            chat.appliedFilters == filters ||
                (filters == ChatFilters() && chat.appliedFilters == null),
        ) { "Conversation filters were not applied." }
        return chat
    }

    override suspend fun chatThread(id: String) = service.growthGet(
        path = "/api/mobile/v1/chat/${id.encodeURLParameter()}",
        accessToken = accessToken,
        decoder = ChatThreadDecoder(GrowthSupportJson),
    )

    /**
     * A null cursor omits the parameter, which asks for the newest batch. The limit is sent as
     * given, with no range check here.
     */
    override suspend fun olderMessages(
        id: String,
        cursor: String?,
        limit: Int,
    ) = service.growthGet(
        path = "/api/mobile/v1/chat/${id.encodeURLParameter()}/messages?limit=$limit" +
            cursor?.let { "&cursor=${it.encodeURLParameter()}" }.orEmpty(),
        accessToken = accessToken,
        decoder = OlderMessagesDecodeRef(GrowthSupportJson),
    )

    /**
     * The JSON body is assembled by hand, with the reply text passed through quoteJson as the
     * value of the single "body" field.
     */
    override suspend fun reply(
        id: String,
        body: String,
        idempotencyKey: String,
    ) = service.growthRequest(
        method = HttpMethod.Post,
        path = "/api/mobile/v1/chat/${id.encodeURLParameter()}/replies",
        body = """{"body":${quoteJson(body)}}""",
        accessToken = accessToken,
        decoder = ReplyMessagesDecodeRef(GrowthSupportJson),
        headers = idempotencyHeaders(idempotencyKey),
    )

    /**
     * With a null attachment the body matches the three-argument reply, but the response is read
     * by ReplyMessagesPageDecodeRef instead. A non-null attachment is serialized with service.json
     * and inserted as an extra field before the closing brace.
     */
    override suspend fun reply(
        id: String,
        body: String,
        idempotencyKey: String,
        attachment: ChatAttachmentUpload?,
    ) = service.growthRequest(
        method = HttpMethod.Post,
        path = "/api/mobile/v1/chat/${id.encodeURLParameter()}/replies",
        body = """{"body":${quoteJson(body)}""" +
            (attachment?.let { ",\"attachment\":${service.json.encodeToString(it)}" }.orEmpty()) +
            "}",
        accessToken = accessToken,
        decoder = ReplyMessagesPageDecodeRef(GrowthSupportJson),
        headers = idempotencyHeaders(idempotencyKey),
    )

    /**
     * Sends an empty JSON object as the body and no idempotency header, so each call is a separate
     * grant request.
     */
    override suspend fun attachmentGrant(id: String, attachmentId: String) =
        service.growthRequest(
            method = HttpMethod.Post,
            path = "/api/mobile/v1/chat/${id.encodeURLParameter()}/attachments/" +
                "${attachmentId.encodeURLParameter()}/download-grants",
            body = "{}",
            accessToken = accessToken,
            decoder = AttachmentGrantDecoder(GrowthSupportJson),
        )

    override suspend fun attachmentPreview(id: String, attachmentId: String) =
        service.growthGet(
            path = "/api/mobile/v1/chat/${id.encodeURLParameter()}/attachments/" +
                "${attachmentId.encodeURLParameter()}/preview",
            accessToken = accessToken,
            decoder = AttachmentPreviewDecoder(GrowthSupportJson),
        )

    /**
     * Marks the thread read up to throughMessageId. No idempotency key is sent, so the message id
     * alone identifies the request.
     */
    override suspend fun markRead(id: String, throughMessageId: String) = service.growthRequest(
        method = HttpMethod.Post,
        path = "/api/mobile/v1/chat/${id.encodeURLParameter()}/read",
        body = """{"through_message_id":${quoteJson(throughMessageId)}}""",
        accessToken = accessToken,
        decoder = ReadReceiptDecodeRef(GrowthSupportJson),
    )

    override suspend fun connectedPlatforms() = service.growthGet(
        path = "/api/mobile/v1/connected-platforms",
        accessToken = accessToken,
        decoder = ConnectedPlatformsDecodeRef(GrowthSupportJson),
    )

    /**
     * All three query values are always sent and each is encoded separately, so an empty asOf
     * still appears as "as_of=".
     */
    override suspend fun platformRates(query: PlatformRateQuery) = service.growthGet(
        path = "/api/mobile/v1/platform-rates?territory=${query.territory.encodeURLParameter()}" +
            "&currency=${query.currency.encodeURLParameter()}&as_of=${query.asOf.encodeURLParameter()}",
        accessToken = accessToken,
        decoder = PlatformRatesDecodeRef(GrowthSupportJson),
    )

    /**
     * Copies exactly four draft fields into SupportCaseRequestDto and serializes it with
     * service.json. uploadIntentId is passed through as is.
     */
    override suspend fun createSupportCase(
        draft: SupportCaseDraft,
        idempotencyKey: String,
    ) = service.growthRequest(
        method = HttpMethod.Post,
        path = "/api/mobile/v1/support/cases",
        body = service.json.encodeToString(
            SupportCaseRequestDto(
                category = draft.category,
                subject = draft.subject,
                body = draft.body,
                uploadIntentId = draft.uploadIntentId,
            ),
        ),
        accessToken = accessToken,
        decoder = SupportCaseDecodeRef(GrowthSupportJson),
        headers = idempotencyHeaders(idempotencyKey),
    )

    override suspend fun supportCase(id: String) = service.growthGet(
        path = "/api/mobile/v1/support/cases/${id.encodeURLParameter()}",
        accessToken = accessToken,
        decoder = SupportCaseThreadDecodeRef(GrowthSupportJson),
    )

    /**
     * This has the same body shape as a chat reply, but it targets the support case route and uses
     * its own decoder.
     */
    override suspend fun replyToSupportCase(
        id: String,
        body: String,
        idempotencyKey: String,
    ) = service.growthRequest(
        method = HttpMethod.Post,
        path = "/api/mobile/v1/support/cases/${id.encodeURLParameter()}/replies",
        body = """{"body":${quoteJson(body)}}""",
        accessToken = accessToken,
        decoder = SupportCaseReplyDecodeRef(GrowthSupportJson),
        headers = idempotencyHeaders(idempotencyKey),
    )

    /**
     * The deep-link path travels in the JSON body instead of the URL, so it needs no URL encoding.
     * No idempotency header is sent.
     */
    override suspend fun resolveDeepLink(path: String) = service.growthRequest(
        method = HttpMethod.Post,
        path = "/api/mobile/v1/deep-links/resolve",
        body = """{"path":${quoteJson(path)}}""",
        accessToken = accessToken,
        decoder = DeepLinkDecodeRef(GrowthSupportJson),
    )
}
