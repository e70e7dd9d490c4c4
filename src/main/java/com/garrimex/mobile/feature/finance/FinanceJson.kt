/*
 * Turns finance API JSON into domain objects. Every response is a FinanceEnvelope, and its meta is
 * checked with requireValid before the data is used. Single objects go through decodeEnvelope and
 * item lists through decodePage, and both use one strict Json instance. Several decoders add
 * require checks on ids, statuses, counts, URLs and on whether meta and items agree. Any failed
 * check throws IllegalArgumentException, so a caller gets either a fully checked result or an
 * exception, never part of a page.
 */
package com.garrimex.mobile.feature.finance

import com.garrimex.mobile.core.platform.ApprovedMobilePublicHosts
import com.garrimex.mobile.feature.growth.validPromotionUrl
import kotlinx.datetime.LocalDate
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

object FinanceJson {
    /**
     * ignoreUnknownKeys lets extra server fields through. With explicitNulls on, a nullable field
     * that has no default must still appear in the JSON. Lenient parsing and value coercion are
     * off, so malformed JSON, or a null in a non-null field, fails instead of falling back to a
     * default.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = true
        isLenient = false
        coerceInputValues = false
    }

    fun decodeEarnings(value: String): EarningsSummary = decodeEnvelope<EarningsDto>(json, value).toDomain()
    fun decodeFinancePayouts(
        value: String,
        requiredWindow: PayoutWindow = PayoutWindow.AllHistory,
    ): FinancePage<FinancePayout> {
        // Items decode straight into FinancePayout and are only checked by validated() after all
        // the page-level checks pass.
        val envelope = json.decodeFromString(FinanceEnvelope.serializer(ItemsDto.serializer(FinancePayout.serializer())), value)
        envelope.meta.requireValid()
        val meta = envelope.meta.toDomain()
        // Any window other than AllHistory needs the server to echo that window's wire value and
        // the record_created_at date basis, and every returned row must be "paid". If a narrower
        // window is requested but the meta reports a different window, the call throws.
        if (requiredWindow != PayoutWindow.AllHistory) {
            require(
                meta.payoutWindow == requiredWindow.wireValue &&
                    meta.dateBasis == "record_created_at",
            ) { "Server did not apply the payout window" }
            require(envelope.data.items.all { it.status == "paid" })
        }
        // SixMonths also needs both period bounds, with from on or before to. A missing bound
        // fails requireNotNull, and a malformed ISO date fails in LocalDate.parse.
        if (requiredWindow == PayoutWindow.SixMonths) {
            require(
                meta.payoutWindow == "six_months" &&
                    meta.dateBasis == "record_created_at",
            ) { "Server did not apply the payout window" }
            require(
                LocalDate.parse(
                    requireNotNull(meta.periodFrom),
                ) <= LocalDate.parse(requireNotNull(meta.periodTo)),
            )
        }
        // pending_count can cover more than this page, so it may exceed the rows here but never
        // fall below them. A pending_count of 2 with 3 under_review rows fails. With a narrowed
        // window every row is already "paid", so the count here is 0.
        meta.pendingCount?.let { pendingCount ->
            val currentPage = envelope.data.items.count { it.status == "under_review" }
            require(pendingCount >= currentPage) {
                "pending_count cannot be smaller than returned pending rows"
            }
        }
        // One item that fails validated() aborts the whole page.
        return FinancePage(
            items = envelope.data.items.map { it.validated() },
            meta = meta,
        )
    }

    fun decodePayoutDetail(value: String): FinancePayout =
        decodeEnvelope<FinancePayout>(json, value).validated()

    fun decodePayoutDestinations(value: String): PayoutDestinationHistory {
        val envelope = json.decodeFromString(FinanceEnvelope.serializer(PayoutDestinationHistory.serializer()), value)
        envelope.meta.requireValid()
        // The envelope's meta replaces whatever meta the data object carried.
        val page = envelope.data.copy(meta = envelope.meta.toDomain())
        // Only exactly "recorded_transitions" coverage is accepted, and a negative unavailable
        // count is rejected.
        require(page.coverage == "recorded_transitions" && page.unavailableTransitionCount >= 0)
        page.items.forEach { change ->
            require(Regex("^bpc_[0-9]+$").matches(change.id))
            change.changedAt.requireTimestamp()
            change.status.requireIn(setOf("previous", "archived"))
            change.bank.validate()
        }
        return page
    }

    fun decodeEarningsMuziclinks(value: String): EarningsMuziclinks =
        decodeEnvelope<EarningsMuziclinks>(json, value).also { page ->
            require(
                page.coverage == "recorded_events" &&
                    page.totalStatus in setOf("available", "suppressed", "unavailable"),
            )
            require(page.ownedLinkCount >= 0 && page.liveLinkCount >= 0 && page.unrankedCount >= 0)
            // totalClicks is present only when the total is available. available with 0 passes,
            // while suppressed with 5 fails, and so does available with null.
            require(
                if (page.totalStatus == "available") {
                    page.totalClicks != null && page.totalClicks >= 0
                } else {
                    page.totalClicks == null
                },
            )
            page.items.forEach { item ->
                item.id.requirePrefix("fan_")
                // Every listed item must have an available all-time count and a rank of at least
                // 1.
                require(
                    item.allTimeClicks.status == "available" &&
                        item.allTimeClicks.count != null &&
                        item.rank > 0,
                )
                // The URL is checked only when present, so a null publicUrl passes.
                item.publicUrl?.let { require(validPromotionUrl(it)) }
            }
        }

    fun decodeRoyaltyLedger(value: String): FinancePage<RoyaltyLedgerItem> {
        val envelope = json.decodeFromString(FinanceEnvelope.serializer(ItemsDto.serializer(RoyaltyLedgerDto.serializer())), value)
        envelope.meta.requireValid()
        return FinancePage(envelope.data.items.map { it.toDomain() }, envelope.meta.toDomain())
    }

    fun decodeReports(value: String): MonthlyReportsOverview {
        val envelope = json.decodeFromString(FinanceEnvelope.serializer(MonthlyReportsDataDto.serializer()), value)
        envelope.meta.requireValid()
        return MonthlyReportsOverview(
            items = envelope.data.items.map { it.toDomain() },
            topMuziclinks = envelope.data.topMuziclinks.map { it.toDomain() },
            meta = envelope.meta.toDomain(),
        )
    }

    fun decodeReportDetail(value: String): MonthlyReportDetail =
        decodeEnvelope<MonthlyReportDetailDto>(json, value).toDomain()
    fun decodeStatements(value: String): FinancePage<StatementItem> = decodePage<StatementDto, StatementItem>(json, value) { it.toDomain() }
    fun decodeBanks(value: String): BankAccountsPage {
        val envelope = json.decodeFromString(FinanceEnvelope.serializer(BanksDto.serializer()), value)
        envelope.meta.requireValid()
        return BankAccountsPage(
            items = envelope.data.items.map { it.toDomain() },
            pendingAddCount = envelope.data.pendingAddCount,
            capacityRemaining = envelope.data.capacityRemaining,
            meta = envelope.meta.toDomain(),
            pendingRequest = envelope.data.pendingRequest?.toDomain(),
            archivedItems = envelope.data.archivedItems.map { it.toDomain() },
            requestHistory = envelope.data.requestHistory.map { it.toDomain() },
            // Without an explicit flag, adding is allowed only when nothing is pending and capacity remains.
            canAdd = envelope.data.canAdd
                ?: (envelope.data.pendingRequest == null && envelope.data.capacityRemaining > 0),
        )
    }
    fun decodeBankDetail(value: String): BankAccountDetail = decodeEnvelope<BankAccountDto>(json, value).let {
        BankAccountDetail(
            account = it.toDomain(),
        )
    }
    fun decodeBankReveal(value: String): BankAccountReveal = decodeEnvelope<BankRevealDto>(json, value).let {
        BankAccountReveal(accountNumber = it.accountNumber)
    }
    /**
     * A provider name outside the fixed set fails the whole list, not just that entry.
     */
    fun decodeBankOptions(value: String): List<BankProviderOption> =
        decodeEnvelope<BankOptionsDto>(json, value).providers.map { provider ->
            require(provider.name in setOf("KBZ Bank", "CB Bank", "KBZ Pay"))
            BankProviderOption(
                name = provider.name,
                displayName = provider.displayName,
                requiresNric = provider.requiresNric,
                available = provider.available,
                branchesConfigured = provider.branchesConfigured,
                branches = provider.branches.map { branch ->
                    require(branch.id.matches(Regex("^[1-9][0-9]{0,17}$")))
                    BankBranchOption(branch.id, branch.name)
                },
            )
        }
    fun decodeBankChangeRequest(value: String): BankChangeRequestItem =
        decodeEnvelope<BankChangeRequestDto>(json, value).toDomain()
    fun decodeWithdrawalDraft(value: String): WithdrawalDraft =
        decodeEnvelope<WithdrawalDraftDto>(json, value).toDomain()
    fun decodeWithdrawalConfirmation(value: String): WithdrawalConfirmation =
        decodeEnvelope<WithdrawalConfirmationDto>(json, value).toDomain()
    fun decodeWithdrawals(value: String): FinancePage<WithdrawalHistoryItem> =
        decodePage<WithdrawalHistoryDto, WithdrawalHistoryItem>(json, value) { it.toDomain() }

    /**
     * Each row is built field by field, and the value returned by each check becomes the stored
     * value.
     */
    fun decodePayouts(value: String): FinancePage<PayoutHistoryItem> = decodePage<PayoutHistoryDto, PayoutHistoryItem>(json, value) {
        PayoutHistoryItem(
            id = requireSettlementId(it.publicId),
            reference = it.reference,
            description = it.description,
            amount = it.amount,
            currency = it.currency,
            status = it.status.requireIn(setOf("paid", "pending_review")),
            paidAt = it.paidAt?.requireTimestamp(),
            createdAt = it.createdAt.requireTimestamp(),
            method = it.method,
        )
    }
    fun decodeStatementGrant(value: String): StatementGrant =
        decodeEnvelope<StatementGrantDto>(json, value).toDomain()
    fun decodeStatementLaunch(
        value: String,
        allowedHosts: Set<String> = ApprovedMobilePublicHosts,
    ): StatementLaunch = decodeEnvelope<StatementLaunchDto>(json, value).toDomain(allowedHosts)
    fun decodeReportDownloadGrant(value: String): ReportDownloadGrant =
        decodeEnvelope<ReportDownloadGrantDto>(json, value).toDomain()
    fun decodeReportDownloadLaunch(
        value: String,
        allowedHosts: Set<String> = ApprovedMobilePublicHosts,
    ): ReportDownloadLaunch =
        decodeEnvelope<ReportDownloadLaunchDto>(json, value).toDomain(allowedHosts)

    /**
     * The reified T lets the serializer be looked up from the Json module at runtime. Data is
     * returned only after the meta passes requireValid.
     */
    private inline fun <reified T> decodeEnvelope(json: Json, value: String): T {
        val envelope = json.decodeFromString(FinanceEnvelope.serializer(json.serializersModule.serializer<T>()), value)
        envelope.meta.requireValid()
        return envelope.data
    }

    /**
     * mapper runs on each item only after the meta check, and the meta is converted to its domain
     * form for the page.
     */
    private inline fun <reified T, R> decodePage(json: Json, value: String, mapper: (T) -> R): FinancePage<R> {
        val envelope = json.decodeFromString(FinanceEnvelope.serializer(ItemsDto.serializer(json.serializersModule.serializer<T>())), value)
        envelope.meta.requireValid()
        return FinancePage(envelope.data.items.map(mapper), envelope.meta.toDomain())
    }
}
