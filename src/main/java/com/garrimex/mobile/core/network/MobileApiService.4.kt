package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.finance.BankAddInput
import com.garrimex.mobile.feature.finance.BankAddRequestDto
import com.garrimex.mobile.feature.finance.FinanceApi
import com.garrimex.mobile.feature.finance.FinanceJson
import com.garrimex.mobile.feature.finance.FinanceReportType
import com.garrimex.mobile.feature.finance.PayoutWindow
import com.garrimex.mobile.feature.finance.ReportDownloadGrantRequestDto
import com.garrimex.mobile.feature.finance.RoyaltyLedgerFilters
import com.garrimex.mobile.feature.finance.WithdrawalDraftRequestDto
import io.ktor.client.HttpClient
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLParameter
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Exposes the mobile finance endpoints. Every request goes through financeGet, financePost or
 * financeRequest, each paired with the FinanceJson decoder for its response.
 */
class MobileApiService(
    private val configuration: ApiConfiguration,
    private val client: HttpClient,
    private val json: Json,
    private val unauthorizedHandler: SessionExpiredHandler? = null
) {
    /**
     * Read once when the service is built. Only the two grant-consume calls hand this set to their
     * decoders, so later changes to the configuration are not seen.
     */
    private val allowedPublicHosts: Set<String> = configuration.publicHttpHosts


    /**
     * The returned object keeps this token for every call it makes. When the token changes, call
     * finance again for a new object.
     */
    fun finance(accessToken: String): FinanceApi = object : FinanceApi {
        // Page size is fixed at 25 here. The window is also passed to the decoder, so the result
        // is tied to the window that was asked for.
        override suspend fun financePayouts(
            page: Int,
            window: PayoutWindow
        ) = financeGet(
            // The full history is requested by leaving out the window parameter.
            "/api/mobile/v1/finance/payouts?page=$page&page_size=25" +
                if (window == PayoutWindow.AllHistory) "" else "&window=${window.wireValue}",
            accessToken
        ) { FinanceJson.decodeFinancePayouts(it, window) }

        // The id is URL-encoded so a slash or question mark in it stays inside one path segment.
        override suspend fun payoutDetail(publicId: String) =
            financeGet(
                "/api/mobile/v1/finance/payouts/${publicId.encodeURLParameter()}",
                accessToken
            ) { FinanceJson.decodePayoutDetail(it) }

        override suspend fun payoutDestinations(page: Int) =
            financeGet(
                "/api/mobile/v1/finance/payout-destination-history?page=$page&page_size=25",
                accessToken
            ) { FinanceJson.decodePayoutDestinations(it) }

        override suspend fun earningsMuziclinks() =
            financeGet("/api/mobile/v1/finance/muziclinks", accessToken) {
                FinanceJson.decodeEarningsMuziclinks(
                    it
                )
            }


        override suspend fun earnings() = financeGet(
            "/api/mobile/v1/finance/earnings",
            accessToken
        ) { FinanceJson.decodeEarnings(it) }

        // The filters build the whole query string, page and page size included. Nothing else is
        // appended here.
        override suspend fun royaltyLedger(
            filters: RoyaltyLedgerFilters,
            page: Int,
            pageSize: Int
        ) = financeGet(
            "/api/mobile/v1/finance/royalty-ledger?${filters.toQueryString(page, pageSize)}",
            accessToken
        ) { FinanceJson.decodeRoyaltyLedger(it) }

        override suspend fun statements(page: Int, pageSize: Int) = financeGet(
            "/api/mobile/v1/finance/statements?page=$page&page_size=$pageSize",
            accessToken
        ) { FinanceJson.decodeStatements(it) }

        override suspend fun banks() = financeGet("/api/mobile/v1/bank-accounts", accessToken) {
            FinanceJson.decodeBanks(
                it
            )
        }

        override suspend fun bankOptions() = financeGet(
            "/api/mobile/v1/bank-account-options",
            accessToken
        ) { FinanceJson.decodeBankOptions(it) }

        override suspend fun bankDetail(publicId: String) =
            financeGet(
                "/api/mobile/v1/bank-accounts/${publicId.encodeURLParameter()}",
                accessToken
            ) { FinanceJson.decodeBankDetail(it) }

        override suspend fun bankRequestDetail(publicId: String) =
            financeGet(
                "/api/mobile/v1/bank-change-requests/${publicId.encodeURLParameter()}",
                accessToken
            ) { FinanceJson.decodeBankRequest(it) }

        // Sends an empty JSON object as the body. Unlike the other write calls, it carries no
        // idempotency key.
        override suspend fun revealBank(publicId: String) =
            financePost(
                path = "/api/mobile/v1/bank-accounts/${publicId.encodeURLParameter()}/reveal",
                body = "{}",
                accessToken = accessToken,
                decode = FinanceJson::decodeReveal
            )

        // A PUT with an empty JSON body. The idempotency key lets a retried request be matched to
        // the first one.
        override suspend fun setPrimaryBank(
            publicId: String,
            idempotencyKey: String
        ) = financeRequest(
            method = HttpMethod.Put,
            path = "/api/mobile/v1/bank-accounts/${publicId.encodeURLParameter()}/primary",
            body = "{}",
            accessToken = accessToken,
            decode = FinanceJson::decodeBankDetail,
            headers = idempotencyHeaders(idempotencyKey)
        )

        // A DELETE with no body. The response is decoded as the updated bank detail.
        override suspend fun archiveBank(
            publicId: String,
            idempotencyKey: String
        ) = financeRequest(
            method = HttpMethod.Delete,
            path = "/api/mobile/v1/bank-accounts/${publicId.encodeURLParameter()}",
            body = null,
            accessToken = accessToken,
            decode = FinanceJson::decodeBankDetail,
            headers = idempotencyHeaders(idempotencyKey)
        )

        // All text fields are trimmed before sending. A blank note is sent as null, not as an
        // empty string.
        override suspend fun createBankChangeRequest(
            input: BankAddInput,
            idempotencyKey: String
        ) = financePost(
            path = "/api/mobile/v1/bank-change-requests",
            // Wallet providers are sent without an NRIC.
            body = json.encodeToString(
                BankAddRequestDto(
                    input.bankName.trim(),
                    input.accountHolderName.trim(),
                    if (input.bankName in listOf(
                            "KBZ Pay",
                            "KPay"
                        )
                    ) "" else input.accountNric.trim(),
                    input.accountNumber.trim(),
                    input.note.trim().ifBlank { null },
                    input.branchId,
                    input.branch
                )
            ),
            accessToken = accessToken,
            decode = FinanceJson::decodeBankRequest,
            headers = idempotencyHeaders(idempotencyKey)
        )

        override suspend fun cancelBankChangeRequest(
            publicId: String,
            idempotencyKey: String
        ) = financeRequest(
            method = HttpMethod.Delete,
            path = "/api/mobile/v1/bank-change-requests/${publicId.encodeURLParameter()}",
            body = null,
            accessToken = accessToken,
            decode = FinanceJson::decodeBankRequest,
            headers = idempotencyHeaders(idempotencyKey)
        )

        override suspend fun withdrawals(page: Int, pageSize: Int) = financeGet(
            "/api/mobile/v1/withdrawals?page=$page&page_size=$pageSize",
            accessToken
        ) { FinanceJson.decodeWithdrawals(it) }

        override suspend fun payouts(page: Int, pageSize: Int) = financeGet(
            "/api/mobile/v1/payouts?page=$page&page_size=$pageSize",
            accessToken
        ) { FinanceJson.decodePayouts(it) }

        // The amount is a whole number in MMK. This only creates a draft; nothing is final until
        // confirmWithdrawal runs with the id the draft returns.
        override suspend fun createWithdrawalDraft(
            amountMmk: Long,
            idempotencyKey: String,
            note: String
        ) = financePost(
            path = "/api/mobile/v1/withdrawals/draft",
            body = json.encodeToString(WithdrawalDraftRequestDto(amountMmk, note)),
            accessToken = accessToken,
            decode = FinanceJson::decodeWithdrawalDraft,
            headers = idempotencyHeaders(idempotencyKey)
        )

        // Confirms an existing draft. No body is sent, since the draft id in the path names what
        // is confirmed.
        override suspend fun confirmWithdrawal(
            withdrawalId: String,
            idempotencyKey: String
        ) = financeRequest(
            method = HttpMethod.Post,
            path = "/api/mobile/v1/withdrawals/${withdrawalId.encodeURLParameter()}/confirm",
            body = null,
            accessToken = accessToken,
            decode = FinanceJson::decodeWithdrawalConfirmation,
            headers = idempotencyHeaders(idempotencyKey)
        )

        // First step of a two-step download: this creates a grant, and consumeStatementGrant later
        // turns it into a launch.
        override suspend fun createStatementDownloadGrant(
            statementId: String,
            idempotencyKey: String
        ) = financePost(
            path = "/api/mobile/v1/finance/statements/${statementId.encodeURLParameter()}" +
                "/download-grants",
            body = """{"purpose":"statement_download"}""",
            accessToken = accessToken,
            decode = FinanceJson::decodeStatementGrant,
            headers = idempotencyHeaders(idempotencyKey)
        )

        // The configured public hosts go to the decoder along with the response. Statement and
        // report launches are the only responses decoded with them.
        override suspend fun consumeStatementGrant(
            grantId: String,
            idempotencyKey: String
        ) = financeRequest(
            method = HttpMethod.Post,
            path = "/api/mobile/v1/finance/statement-grants/${grantId.encodeURLParameter()}" +
                "/consume",
            body = null,
            accessToken = accessToken,
            decode = { FinanceJson.decodeStatementLaunch(it, allowedPublicHosts) },
            headers = idempotencyHeaders(idempotencyKey)
        )

        override suspend fun createReportDownloadGrant(
            reportType: FinanceReportType,
            idempotencyKey: String
        ) = financePost(
            path = "/api/mobile/v1/finance/report-download-grants",
            body = json.encodeToString(ReportDownloadGrantRequestDto(reportType.wireValue)),
            accessToken = accessToken,
            decode = FinanceJson::decodeReportDownloadGrant,
            headers = idempotencyHeaders(idempotencyKey)
        )

        // The report counterpart of consumeStatementGrant. It takes the grant id that
        // createReportDownloadGrant returns.
        override suspend fun consumeReportGrant(
            grantId: String,
            idempotencyKey: String
        ) = financeRequest(
            method = HttpMethod.Post,
            path = "/api/mobile/v1/finance/report-grants/${grantId.encodeURLParameter()}" +
                "/consume",
            body = null,
            accessToken = accessToken,
            decode = { FinanceJson.decodeReportDownloadLaunch(it, allowedPublicHosts) },
            headers = idempotencyHeaders(idempotencyKey)
        )

        override suspend fun reports(page: Int, pageSize: Int) = financeGet(
            "/api/mobile/v1/finance/reports?page=$page&page_size=$pageSize",
            accessToken
        ) { FinanceJson.decodeReports(it) }

        override suspend fun reportDetail(publicId: String) =
            financeGet(
                "/api/mobile/v1/finance/reports/${publicId.encodeURLParameter()}",
                accessToken
            ) { FinanceJson.decodeReportDetail(it) }
    }
}
