package com.garrimex.mobile.feature.finance

internal fun FinanceScreenRenderContract.compactActionRows(maxPerRow: Int = 3): List<List<String>> =
    compactActionLabels.chunked(maxPerRow.coerceAtLeast(1))

internal fun shouldShowFinanceTopPagination(screen: FinanceScreen, page: FinancePage<*>?): Boolean =
    page != null && financeScreensWithTopPagination().contains(screen)

internal fun royaltySurfacePresentation(screen: FinanceScreen, state: FinanceUiState): RoyaltySurfacePresentation {
    // Only these two screens share this presentation; any other screen throws
    // IllegalArgumentException.
    require(screen == FinanceScreen.Royalties || screen == FinanceScreen.RoyaltyLedger)
    val items = state.royaltyLedger?.items.orEmpty()
    val total = items.sumOf { it.amountMmk }
    val isPrimary = screen == FinanceScreen.Royalties
    return RoyaltySurfacePresentation(
        title = if (isPrimary) "Royalties" else "Royalty ledger",
        breadcrumb = if (isPrimary) "Earnings / Royalties" else "Earnings / Ledger",
        heroLabel = if (isPrimary) "CURRENT ROYALTIES" else "AVAILABLE EARNINGS",
        heroAmount = formatMmk(if (isPrimary) total else state.earnings?.availableBalanceMmk ?: total),
        heroSubtitle = if (isPrimary) items.representedPeriodsLabel() else "Last updated today",
        sectionTitle = if (isPrimary) "No royalty entries are available." else "No rights-layer entries are available.",
        topPaginationVisible = if (isPrimary) {
            // The primary screen shows top pagination only when there is more than one page;
            // missing meta hides it.
            state.royaltyLedger?.meta?.let { meta ->
                meta.currentPage > 1 || meta.hasNextPage || (meta.totalPages ?: 1) > 1
            } ?: false
        } else {
            true
        },
        rows = items.map { item ->
            val title = if (isPrimary) {
                item.rightsLayer.toRoyaltyRightsTitle()
            } else {
                item.rightsLayer.ifBlank { item.trackId.toEndingLabel("Track") }
            }
            val amount = buildString {
                // Zero counts as a credit and also gets "+".
                if (isPrimary && item.amountMmk >= 0) append("+")
                append(formatMmk(item.amountMmk))
                append(" · ")
                append(item.period.toApprovedMonthLabel())
            }
            FinanceRowRenderContract(
                title = title,
                subtitle = amount,
                status = if (item.amountMmk >= 0) "Settled" else "Posted",
            )
        },
    )
}

private fun String.toRoyaltyRightsTitle(): String {
    val raw = trim()
    return when (raw.lowercase()) {
        "composer", "publishing" -> "Publishing"
        "mechanical" -> "Mechanical"
        "performance" -> "Performance"
        "master" -> "Master recording"
        else -> raw.replace('_', ' ').trim().replaceFirstChar { char -> char.uppercase() }.ifBlank { "Other rights" }
    }
}

// When all periods fall in one year, the year is printed once at the end.
private fun List<RoyaltyLedgerItem>.representedPeriodsLabel(): String {
    val periods = map(RoyaltyLedgerItem::period).distinct().sortedDescending()
    if (periods.isEmpty()) return "No represented periods"
    if (periods.size == 1) return "For ${periods.single().toFullMonthLabel()}"
    // The first four characters are taken as the year.
    val sameYear = periods.map { it.take(4) }.distinct().size == 1
    val labels = periods.map { period ->
        val fullLabel = period.toFullMonthLabel()
        // Labels drop the year so it is printed once; an unmatched period has no space and stays
        // whole.
        if (sameYear) fullLabel.substringBeforeLast(' ') else fullLabel
    }
    // With three periods in one year this gives "Across March, February and January 2024".
    val body = labels.dropLast(1).joinToString(", ") + " and " + labels.last()
    val suffix = if (sameYear) " ${periods.first().take(4)}" else ""
    return "Across $body$suffix"
}

private fun String.toFullMonthLabel(): String =
    when (monthNumberPart()) {
        "01" -> "January"
        "02" -> "February"
        "03" -> "March"
        "04" -> "April"
        "05" -> "May"
        "06" -> "June"
        "07" -> "July"
        "08" -> "August"
        "09" -> "September"
        "10" -> "October"
        "11" -> "November"
        "12" -> "December"
        else -> return this
    } + " ${take(4)}"

internal fun <T> List<T>.visibleFinanceRowsForCompactPage(maxRows: Int = FinanceCompactPreviewRowCount): List<T> =
    take(maxRows.coerceAtLeast(1))

/**
 * Clamped the same way as the visible rows, so shown plus remaining always equals size.
 */
internal fun <T> List<T>.remainingFinanceRowsForCompactPage(maxRows: Int = FinanceCompactPreviewRowCount): Int =
    (size - maxRows.coerceAtLeast(1)).coerceAtLeast(0)

internal fun financePullRefreshDistanceAfterNestedScroll(
    currentDistancePx: Float,
    availableY: Float,
): Float =
    if (availableY > 0f) {
        (currentDistancePx + availableY).coerceAtLeast(0f)
    } else {
        0f
    }

internal fun financeScreensWithTopPagination(): Set<FinanceScreen> =
    setOf(FinanceScreen.Royalties, FinanceScreen.RoyaltyLedger, FinanceScreen.Statements)

const val FinanceCompactPreviewRowCount = 6

const val FinancePullRefreshThresholdPx = 96f
