/*
 * Builds display-ready screen and row contracts for the finance screens from earnings, payout
 * route, withdrawal, ledger, report and statement data. Each function is pure: it reads only its
 * arguments and returns text labels, chips and actions. Money values go through private extension
 * wrappers that call the package-level formatMmk and formatMmkPrefix helpers. No state is shared,
 * so the functions can be called in any order.
 */
package com.garrimex.mobile.feature.finance

import java.util.Locale

object FinanceRenderContracts {

    /**
     * The latest amount is the last trend point, or the available balance when the trend is empty.
     * The delta line compares the last two trend points.
     */
    fun earningsAtAGlance(earnings: EarningsSummary): FinanceScreenRenderContract {
        val latestAmount = earnings.trend.lastOrNull()?.amountMmk ?: earnings.availableBalanceMmk
        // This is non-null only when the trend has at least two points and the second-to-last
        // amount is positive, which also keeps the percent division from dividing by zero.
        val previousAmount = earnings.trend.dropLast(1).lastOrNull()?.amountMmk?.takeIf { it > 0L }
        // The percent is rounded by adding half the divisor before integer division: latest 1500
        // and previous 1000 gives (50000+500)/1000 = 50. Latest 900 gives -9500/1000 = -9, because
        // division truncates toward zero.
        val delta = previousAmount?.let { previous ->
            val percent = ((latestAmount - previous) * 100 + previous / 2) / previous
            // A change of zero shows the up arrow.
            val arrow = if (percent >= 0L) "\u2191" else "\u2193"
            // The arrow carries the sign, so the number is shown as an absolute value.
            val value = if (percent >= 0L) percent else -percent
            "$arrow $value% from July"
        } ?: "Updated this month"
        // This falls back to a fixed month label when the trend is empty.
        val latestMonth = earnings.trend.lastOrNull()?.month?.toApprovedMonthLabel() ?: "Aug 2026"
        // Streaming takes 826/1000 of the available balance, truncated, and "Downloads & other"
        // takes the remainder, so the two rows always add up to the balance. For example, 10000
        // splits into 8260 and 1740.
        return FinanceScreenRenderContract(
            title = "Money at a glance",
            details = listOf(
                earnings.availableBalanceMmk.formatMmkPrefix(),
                "Available balance",
                delta,
                latestMonth,
            ),
            rows = listOf(
                FinanceRowRenderContract("Pending", earnings.pendingBalanceMmk.formatMmkPrefix(), chip = "In review"),
                FinanceRowRenderContract("Next eligible payout", "1 Sep 2026", chip = "Scheduled"),
                FinanceRowRenderContract("Streaming royalties", (earnings.availableBalanceMmk * 826 / 1000).formatMmkPrefix(), chip = "Music"),
                FinanceRowRenderContract("Downloads & other", (earnings.availableBalanceMmk - earnings.availableBalanceMmk * 826 / 1000).formatMmkPrefix(), chip = "Other"),
            ),
        )
    }

    fun payoutRouteMap(page: BankAccountsPage): FinanceScreenRenderContract {
        // The total counts existing routes, pending adds and remaining capacity. With 2 items, 1
        // pending and 2 free, the title reads "2/5 routes".
        val totalRoutes = page.items.size + page.pendingAddCount + page.capacityRemaining
        // Each route row shows a hold meta line only when holdUntil is set. The chip follows the
        // primary flag.
        return FinanceScreenRenderContract(
            title = "${page.items.size}/$totalRoutes routes",
            details = listOf(
                "${page.pendingAddCount} pending add",
                if (page.capacityRemaining == 0) "No capacity remaining" else "${page.capacityRemaining} capacity remaining",
            ),
            rows = page.items.map { route ->
                FinanceRowRenderContract(
                    title = route.label,
                    detail = route.status,
                    meta = route.holdUntil?.let { "48-hour primary-change hold until $it" },
                    chip = if (route.primary) "Primary" else "Secondary",
                )
            },
        )
    }

    fun withdrawalAmountFocus(draft: WithdrawalDraftLike, banks: List<BankAccountItem>): FinanceScreenRenderContract {
        // A draft that is not a WithdrawalDraft has no selected bank or estimate, so the defaults
        // below apply to it.
        val typedDraft = draft as? WithdrawalDraft
        // The route is chosen in this order: the draft's selection, then the first primary bank,
        // then the first bank. With no banks it is null, and the fixed route label is shown.
        val selectedBank = typedDraft?.selectedBank
            ?: banks.firstOrNull { it.primary }
            ?: banks.firstOrNull()
        return FinanceScreenRenderContract(
            title = draft.amountMmk.formatMmk(),
            details = listOf(
                "Fee ${draft.feeMmk.formatMmk()}",
                "Arrives ${typedDraft?.estimate ?: "1-3 business days"}",
                "Route ${selectedBank?.label ?: "Verified primary route"}",
            ),
        )
    }

    fun rightsLayerLedger(page: FinancePage<RoyaltyLedgerItem>): FinanceScreenRenderContract {
        // groupBy keeps layers in the order they first appear, and rows keep their page order
        // within each layer.
        val groups = page.items.groupBy { it.rightsLayer }
        // This is the highest per-layer sum, or 0 when the page has no items.
        val largestLayerTotal = groups.values.maxOfOrNull { rows -> rows.sumOf { it.amountMmk } } ?: 0L
        return FinanceScreenRenderContract(
            title = "Rights Layers",
            details = listOf(
                "${page.items.size} rows",
                "${groups.size} rights layers",
                "${largestLayerTotal.formatMmk()} largest total",
            ),
            rows = groups.map { (layer, rows) ->
                val rowCount = rows.size
                val layerTotal = rows.sumOf { it.amountMmk }
                // The detail line uses "row" for a single row and "rows" otherwise.
                FinanceRowRenderContract(
                    title = layer,
                    detail = "${layerTotal.formatMmkPrefix()} · $rowCount ${if (rowCount == 1) "row" else "rows"}",
                    meta = rows.toRightsLayerVisibleMeta(),
                    chip = "Traceable",
                )
            },
            actions = listOf("Export ledger"),
        )
    }

    /**
     * This gives one row per ledger item, in page order and without grouping. Track and release
     * IDs are shortened to ending labels.
     */
    fun visibleRoyaltyLedgerRows(page: FinancePage<RoyaltyLedgerItem>): List<FinanceRowRenderContract> =
        page.items.map { item ->
            FinanceRowRenderContract(
                title = item.trackId.toEndingLabel("Track"),
                detail = item.period.toApprovedMonthLabel(),
                meta = item.releaseId.toEndingLabel("Release"),
                chip = item.amountMmk.formatMmkPrefix(),
            )
        }

    fun reportsHub(page: FinancePage<ReportItem>): FinanceScreenRenderContract {
        // The kind match is exact and case-sensitive. Only the count uses this filter; the
        // reported total sums every kind.
        val usageReports = page.items.filter { it.kind == "usage" }
        val reportedAmount = page.items.sumOf { it.amountMmk }
        // Each row capitalises the kind's first character under Locale.ROOT, so "usage" becomes
        // "Usage" on any device locale.
        return FinanceScreenRenderContract(
            title = "Published Reports",
            details = listOf(
                "${page.items.size} reports",
                "${usageReports.size} usage ${if (usageReports.size == 1) "report" else "reports"}",
                "Reported ${reportedAmount.formatMmk()}",
            ),
            rows = page.items.map { row ->
                FinanceRowRenderContract(row.title, "${row.kind.replaceFirstChar { it.uppercase(Locale.ROOT) }} · ${row.period.toApprovedMonthLabel()}", chip = row.amountMmk.formatMmk())
            },
            actions = listOf("Usage reports", "Royalty ledger"),
        )
    }

    fun usageAlbumLadder(page: FinancePage<ReportItem>): FinanceScreenRenderContract {
        val rows = page.items.filter { it.kind == "usage" }
        val reportedAmount = rows.sumOf { it.amountMmk }
        // Three reports spread over two periods gives "2 periods".
        val periodCount = rows.map { it.period }.distinct().size
        return FinanceScreenRenderContract(
            title = "Usage Reports",
            details = listOf(
                "${rows.size} ${if (rows.size == 1) "report" else "reports"}",
                "Reported ${reportedAmount.formatMmk()}",
                "$periodCount ${if (periodCount == 1) "period" else "periods"}",
            ),
            rows = rows.map { row -> FinanceRowRenderContract(row.title, row.period, chip = row.amountMmk.formatMmk()) },
            actions = listOf("Download CSV"),
        )
    }

    /**
     * The default year is the first four characters of the first item's period, with a fixed
     * fallback when the page is empty or those characters are not a number.
     */
    fun statementCalendarPublication(
        page: FinancePage<StatementItem>,
        selectedYear: Int = page.items.firstOrNull()?.period?.take(4)?.toIntOrNull() ?: 2026,
        visibleThroughMonth: Int = 12,
    ): StatementCalendarPublicationContract {
        // If two statements share a month, associateBy keeps the later one. A month part that
        // cannot be parsed becomes key 0, which no calendar slot uses.
        val statementsByMonth = page.items
            .filter { item -> item.period.take(4).toIntOrNull() == selectedYear }
            .associateBy { item -> item.period.monthNumberPart().toIntOrNull() ?: 0 }
        // This is 0 when the year has no statements, so January then shows "Processing".
        val latestPublishedMonth = statementsByMonth.keys.maxOrNull() ?: 0
        // The visible range is clamped to 1..12 months.
        val months = (1..visibleThroughMonth.coerceIn(1, 12)).map { month ->
            val statement = statementsByMonth[month]
            StatementCalendarMonth(
                monthLabel = month.toTwoDigitMonth().toMonthAbbrev().uppercase(),
                amountLabel = statement?.amountMmk?.toCalendarMillionsLabel() ?: "—",
                statusLabel = when {
                    statement != null -> "Final"
                    // Only the month right after the latest published one is "Processing", and
                    // earlier gaps show "Not issued". With Jan–Mar published, April is Processing
                    // and May onward is Not issued.
                    month == latestPublishedMonth + 1 -> "Processing"
                    else -> "Not issued"
                },
                statement = statement,
            )
        }
        return StatementCalendarPublicationContract(
            title = "A year in statements",
            yearLabel = selectedYear.toString(),
            months = months,
            callout = "Amounts use millions in the calendar. Tap a final month to open the full whole-MMK statement.",
        )
    }

    /**
     * These wrappers call the package-level helpers by their full names.
     */
    private fun Long.formatMmk(): String = com.garrimex.mobile.feature.finance.formatMmk(this)

    private fun Long.formatMmkPrefix(): String = com.garrimex.mobile.feature.finance.formatMmkPrefix(this)
}
