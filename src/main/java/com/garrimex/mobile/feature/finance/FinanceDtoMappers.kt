package com.garrimex.mobile.feature.finance

/**
 * Whole-second UTC timestamps with a literal Z only, such as "2026-08-01T09:30:00Z".
 */
private val timestampPattern = Regex("""^\d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2}Z$""")
private val decimalPattern = Regex("""^-?[0-9]+(?:\.[0-9]+)?$""")
private val uuidPattern = Regex(
    """^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$""",
)
private val settlementIdPattern = Regex("""^set_[0-9]{1,19}$""")

/**
 * request_id must be a UUID; page numbers and sizes start at 1 and counts are never negative.
 */
internal fun FinanceMetaDto.requireValid() {
    require(requestId.matches(uuidPattern)) { "request_id must be a UUID" }
    require(currentPage >= 1 && pageSize >= 1) { "Invalid page meta" }
    require((totalPages ?: 0) >= 0 && (totalCount ?: 0) >= 0 && (pendingCount ?: 0) >= 0) {
        "Invalid page counts"
    }
}

internal fun FinanceMetaDto.toDomain(): FinancePageMeta =
    FinancePageMeta(
        requestId = requestId,
        currentPage = currentPage,
        pageSize = pageSize,
        hasNextPage = hasNextPage,
        totalPages = totalPages,
        sort = sort,
        totalCount = totalCount,
        activeFilters = activeFilters?.let(RoyaltyLedgerFilters::fromWireMap),
        payoutWindow = payoutWindow,
        dateBasis = dateBasis,
        periodFrom = periodFrom,
        periodTo = periodTo,
        pendingCount = pendingCount,
    )

internal fun String.requireTimestamp(): String {
    require(matches(timestampPattern)) { "Invalid timestamp" }
    return this
}

internal fun String.requireIn(allowed: Set<String>): String {
    require(this in allowed) { "Unexpected value" }
    return this
}

internal fun String.requirePrefix(prefix: String): String {
    require(startsWith(prefix) && length > prefix.length) { "Invalid id" }
    return this
}

internal fun requireSettlementId(value: String): String {
    require(value.matches(settlementIdPattern)) { "Invalid settlement id" }
    return value
}

internal fun PayoutBankMetadata.validate() {
    require(id.isNotBlank() && name.isNotBlank() && maskedAccount.isNotBlank())
}

/**
 * The id is stored in its canonical pay_ form, so it matches payoutReadId of a settlement id.
 */
internal fun FinancePayout.validated(): FinancePayout {
    val readId = requireNotNull(payoutReadId(id)) { "Invalid payout ID" }
    recordedAt.requireTimestamp()
    paidAt?.requireTimestamp()
    amount?.let { require(it.matches(decimalPattern)) { "Invalid amount" } }
    require(currency.isNotBlank())
    bank?.validate()
    return copy(id = readId)
}

internal fun EarningsDto.toDomain(): EarningsSummary =
    EarningsSummary(
        availableBalanceMmk = availableBalanceMmk,
        pendingBalanceMmk = pendingBalanceMmk,
        trend = trend.map { TrendPoint(it.month, it.amountMmk) },
        updatedAt = updatedAt.requireTimestamp(),
        minimumWithdrawalMmk = minimumWithdrawalMmk,
        canWithdraw = canWithdraw,
        withdrawalBlockingReason = withdrawalBlockingReason,
        eligibleBankId = eligibleBankId,
        missingToMinimumMmk = missingToMinimumMmk
            ?: (minimumWithdrawalMmk - availableBalanceMmk).coerceAtLeast(0),
        availableBalanceDecimal = availableBalanceDecimal,
        currentMonthRoyalties = currentMonthRoyalties,
        lifetimeRoyalties = lifetimeRoyalties,
        currentMonth = currentMonth,
        currentMonthReporting = currentMonthReporting,
        sixMonthRoyalties = sixMonthRoyalties,
        hasReportedRoyalties = hasReportedRoyalties,
        payoutSummary = payoutSummary,
    )

internal fun RoyaltyLedgerDto.toDomain(): RoyaltyLedgerItem =
    RoyaltyLedgerItem(
        id = publicId,
        releaseId = releasePublicId,
        trackId = trackPublicId,
        period = period,
        rightsLayer = rightsLayer,
        amountMmk = amountMmk,
        platform = platform,
        currency = currency,
    )

internal fun MonthlyReportPlatformDto.toDomain(): MonthlyReportPlatform = MonthlyReportPlatform(publicId, name)

internal fun MonthlyReportSummaryDto.toDomain(): MonthlyReportSummary =
    MonthlyReportSummary(
        id = publicId,
        period = period,
        status = status,
        revenueByCurrency = revenueByCurrency,
        topPlatformsByCurrency = topPlatformsByCurrency.mapValues { it.value.toDomain() },
    )

internal fun TopMuziclinkDto.toDomain(): TopMuziclink =
    TopMuziclink(publicId, title, artist, visitCount, percentage, rank, periodFrom, periodTo)

internal fun MonthlyReportRankingDto.toDomain(): MonthlyReportRanking =
    MonthlyReportRanking(rank, publicId, name, meta, usageCount, currency, percentage)

internal fun MonthlyReportDetailDto.toDomain(): MonthlyReportDetail =
    MonthlyReportDetail(
        id = publicId,
        period = period,
        status = status,
        revenueByCurrency = revenueByCurrency,
        songs = songs.map { it.toDomain() },
        platforms = platforms.map { it.toDomain() },
    )

internal fun StatementDto.toDomain(): StatementItem =
    StatementItem(publicId, period, publishedAt, amountMmk, downloadGrantAvailable)

internal fun BankAccountDto.toDomain(): BankAccountItem {
    val bank = bankName ?: label.substringBefore(" •")
    return BankAccountItem(
        id = publicId,
        label = label,
        status = status,
        primary = primary,
        holdUntil = holdUntil,
        createdAt = createdAt,
        bankName = bank,
        displayName = displayName ?: bank,
        holderName = holderName,
        maskedAccount = maskedAccount ?: label.substringAfter(" • ", "****"),
        branch = branch,
        verifiedAt = verifiedAt,
        archived = archived,
        capabilities = BankCapabilities(
            canSetPrimary = canSetPrimary,
            canArchive = canArchive,
            primaryBlockingReason = primaryBlockingReason,
            archiveBlockingReason = archiveBlockingReason,
        ),
    )
}

internal fun BankChangeRequestDto.toDomain(): BankChangeRequestItem =
    BankChangeRequestItem(
        id = publicId,
        requestKind = requestKind,
        status = status,
        bankName = bankName,
        maskedAccount = maskedAccount,
        submittedAt = submittedAt,
        holderName = holderName,
        branch = branch,
        reviewedAt = reviewedAt,
        canCancel = canCancel ?: (status == "submitted"),
    )

internal fun WithdrawalDraftDto.toDomain(): WithdrawalDraft =
    WithdrawalDraft(
        id = publicId,
        amountMmk = amountMmk,
        feeMmk = feeMmk,
        selectedBank = selectedBank.toDomain(),
        estimate = estimate,
        expiresAt = expiresAt,
        note = note,
    )

internal fun WithdrawalConfirmationDto.toDomain(): WithdrawalConfirmation =
    WithdrawalConfirmation(publicId, settlementPublicId, status, amountMmk, feeMmk, note)

internal fun WithdrawalHistoryDto.toDomain(): WithdrawalHistoryItem =
    WithdrawalHistoryItem(
        id = publicId,
        amountMmk = amountMmk,
        feeMmk = feeMmk,
        status = status,
        createdAt = createdAt,
        confirmedAt = confirmedAt,
        payoutBank = WithdrawalBankSummary(payoutBank.publicId, payoutBank.label),
    )

internal fun StatementGrantDto.toDomain(): StatementGrant =
    StatementGrant(publicId, statementPublicId, purpose, expiresAt, consumedAt)

/**
 * The download URL must be an approved capability URL for this grant on one of allowedHosts.
 */
internal fun StatementLaunchDto.toDomain(allowedHosts: Set<String>): StatementLaunch {
    require(isApprovedCapabilityDownloadUrl(downloadUrl, "statement", publicId, allowedHosts)) {
        "Unapproved download URL"
    }
    return StatementLaunch(publicId, statementPublicId, consumedAt, downloadUrl, downloadName)
}

internal fun ReportDownloadGrantDto.toDomain(): ReportDownloadGrant =
    ReportDownloadGrant(publicId, FinanceReportType.fromWire(reportType), purpose, expiresAt, consumedAt)

internal fun ReportDownloadLaunchDto.toDomain(allowedHosts: Set<String>): ReportDownloadLaunch {
    require(isApprovedCapabilityDownloadUrl(downloadUrl, "report", publicId, allowedHosts)) {
        "Unapproved download URL"
    }
    return ReportDownloadLaunch(publicId, FinanceReportType.fromWire(reportType), consumedAt, downloadUrl, downloadName)
}
