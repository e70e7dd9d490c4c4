/*
 * Turns growth-feature models into plain render contracts (titles, detail strings and actions) for
 * the UI to draw. The models covered are promotion library and detail data, analytics reports,
 * chat threads, platform health and platform rates. Each function maps its input straight to
 * metric, row or section contracts, with no shared state and no required call order. Actions come
 * from GrowthScreenActions or are built inline as GrowthAction. promotionInventorySummaryRows is
 * meant to take the output of promotionInventorySummary.
 */
package com.garrimex.mobile.feature.growth

object GrowthRenderContracts {
    fun promotionInventorySummary(library: PromotionLibrary): List<GrowthMetricRenderContract> {
        // Live is matched case-insensitively on the display text, and every other item counts as
        // needing review, so 10 items with 7 live read 10, 7 and 3.
        val live = library.items.count { it.status.displayStatus().equals("Live", ignoreCase = true) }
        val review = (library.items.size - live).coerceAtLeast(0)
        // Total pages is raised to at least the current page, so page 3 with totalPages 0 renders
        // "page 3 of 3".
        return listOf(
            GrowthMetricRenderContract(library.items.size.toString(), "links"),
            GrowthMetricRenderContract(live.toString(), "live"),
            GrowthMetricRenderContract(review.toString(), "needs review"),
            GrowthMetricRenderContract(
                "page ${library.page.currentPage} of ${library.page.totalPages.coerceAtLeast(library.page.currentPage)}",
                "pagination",
            ),
        )
    }

    /**
     * Groups metrics two per row, so the four summary metrics give two rows and an odd count
     * leaves a single-metric last row.
     */
    fun promotionInventorySummaryRows(metrics: List<GrowthMetricRenderContract>): List<List<GrowthMetricRenderContract>> =
        metrics.chunked(2)

    /**
     * A count of 1 reads "1 destination" and any other count is plural. The library share action
     * comes before the promotion action.
     */
    fun promotionLibraryRow(item: PromotionSummary): GrowthRowRenderContract = GrowthRowRenderContract(
        title = item.title,
        details = listOf(
            "${item.artist} · ${item.role.displayRole()}",
            item.status.displayStatus(),
            "${item.destinationCount} ${if (item.destinationCount == 1) "destination" else "destinations"}",
            "Updated ${item.updatedAt}",
        ),
        actions = listOf(
            GrowthScreenActions.libraryShare(item),
            GrowthScreenActions.promotion(item),
        ),
    )

    fun promotionDetailHero(item: PromotionDetail): GrowthRowRenderContract = GrowthRowRenderContract(
        title = item.title,
        details = listOf(
            item.artist,
            "${item.destinations.size} ${if (item.destinations.size == 1) "destination" else "destinations"}",
        ),
        actions = buildList {
            add(GrowthScreenActions.detailShare(item))
            // Share is always offered, and analytics is added only when available, so the hero has
            // one or two actions.
            if (item.analyticsAvailable) add(GrowthScreenActions.analytics(item))
        },
    )

    /**
     * Shows at most maxVisible destinations in list order, with values below 1 raised to 1, so
     * maxVisible 0 still shows one destination. The open action uses the full url while the detail
     * shows toVisibleHost.
     */
    fun promotionDestinationDock(
        item: PromotionDetail,
        maxVisible: Int = 4,
    ): GrowthSectionRenderContract = GrowthSectionRenderContract(
        title = "Destination dock",
        rows = item.destinations.take(maxVisible.coerceAtLeast(1)).map { destination ->
            GrowthRowRenderContract(
                title = destination.name,
                details = listOf(destination.url.toVisibleHost()),
                actions = listOf(GrowthAction("Open live link", destination.url)),
            )
        },
    )

    fun promotionAnalyticsSections(report: PromotionReport): List<GrowthSectionRenderContract> = listOf(
        GrowthSectionRenderContract(
            title = "Traffic",
            rows = listOf(
                GrowthRowRenderContract("Total visits", listOf(report.total.toString(), "${report.from}–${report.to}")),
                GrowthRowRenderContract("Platform clicks", listOf(report.clickTotal.toString(), "${report.from}–${report.to}")),
            ),
        ),
        GrowthSectionRenderContract(
            title = "Destinations",
            rows = report.platformClicks.map { GrowthRowRenderContract(it.label, listOf("${it.count} clicks")) },
        ),
        GrowthSectionRenderContract(
            title = "Referrers",
            rows = report.referrers.map { GrowthRowRenderContract(it.label, listOf("${it.count} visits")) },
        ),
        GrowthSectionRenderContract(
            title = "Countries",
            rows = report.countries.map { GrowthRowRenderContract(it.label, listOf("${it.count} visits")) },
        ),
        GrowthSectionRenderContract(
            title = "Device mix",
            rows = report.deviceClasses.map { GrowthRowRenderContract(it.deviceClass, listOf("${it.count} visits")) },
        ),
        GrowthSectionRenderContract(
            title = "Daily totals",
            rows = report.days.map { day ->
                val clicks = report.clickDays.firstOrNull { it.date == day.date }?.count ?: 0
                // Clicks are matched by exact date, defaulting to 0, and only dates in report.days
                // get rows.
                GrowthRowRenderContract(day.date, listOf("${day.count} visits", "$clicks clicks"))
            },
        ),
    )

    /**
     * Sections keep the order in which group titles first appear, because groupBy preserves
     * insertion order, and an empty list yields no sections. A null context is dropped, and only
     * unread threads gain "Unread".
     */
    fun chatInboxSections(items: List<ChatThread>): List<GrowthSectionRenderContract> = items
        .groupBy { growthTimeGroup(it.updatedAt) }
        .map { (title, threads) ->
            GrowthSectionRenderContract(
                title = title,
                rows = threads.map { thread ->
                    GrowthRowRenderContract(
                        title = thread.subject,
                        details = listOfNotNull(thread.context, "Unread".takeIf { thread.unread }),
                        actions = listOf(GrowthScreenActions.thread(thread)),
                    )
                },
            )
        }

    /**
     * Unknown health replaces repairKind with a fixed message. The row carries no actions.
     */
    fun connectedPlatformRow(item: ConnectedPlatformHealth): GrowthRowRenderContract = GrowthRowRenderContract(
        title = item.name,
        details = listOf(
            item.health.name,
            if (item.health == PlatformHealth.Unknown) "Status is not currently known." else item.repairKind,
        ),
        actions = emptyList(),
    )

    fun platformRateQuery(query: PlatformRateQuery): GrowthRowRenderContract = GrowthRowRenderContract(
        title = "${query.territory} / ${query.currency}",
        details = listOf("As of ${query.asOf}"),
    )

    fun platformRateRow(rate: PlatformRate): GrowthRowRenderContract = GrowthRowRenderContract(
        title = rate.platform,
        details = if (rate.available) {
            // Min 2 and max 5 render as "Range 2–5" followed by the basis.
            listOf(
                "${rate.territory} / ${rate.currency}",
                "Effective ${rate.effectiveOn}",
                "Range ${rate.min}–${rate.max} ${rate.basis}",
                "Source: Reviewed platform guide",
            )
        } else {
            listOf("Unavailable", rate.unavailableReason ?: "No reviewed rate is available.")
        },
        actions = buildList {
            // The rate action is always present, and the source action appears only for available
            // rates.
            add(GrowthScreenActions.rate(rate))
            if (rate.available) add(GrowthScreenActions.rateSource(rate))
        },
    )
}
