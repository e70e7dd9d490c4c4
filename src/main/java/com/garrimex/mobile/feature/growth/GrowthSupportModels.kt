/*
 * Converts wire DTOs for promotions, analytics reports, chats, platform health, platform rates and
 * support cases into domain models. Malformed input is never repaired: each mapper throws from
 * require or requireNotNull, so callers must be ready to catch the exception. The shared helpers
 * requireId, validPromotionUrl and parseAnalyticsReportDate enforce id prefixes, link shape and
 * strict dates for several mappers. The report mapper checks the day series, totals and the
 * privacy threshold against each other before it builds anything.
 */
package com.garrimex.mobile.feature.growth

import com.garrimex.mobile.core.config.PublicOrigins
import com.garrimex.mobile.core.format.ExactDecimal
import io.ktor.http.Url
import kotlinx.datetime.LocalDate

/**
 * The support thread mapper checks categories against this list, and the platform mapper checks
 * repair kinds against it, where the extra value "none" is also allowed.
 */
val SUPPORT_CATEGORIES: List<String> = listOf(
    "release",
    "royalties",
    "account",
    "technical",
    "platform_rates",
    "other",
)

// Report dates must be plain ISO calendar dates (yyyy-MM-dd).
private val analyticsReportDatePattern = Regex("[0-9]{4}-[0-9]{2}-[0-9]{2}")

/**
 * The paging fields are nullable on the wire but required here, and a null throws. totalCount may
 * stay null, but a negative value is rejected.
 */
internal fun MetaDto.toDomain(): GrowthPageMeta {
    val parsedCurrentPage = requireNotNull(currentPage)
    val parsedPageSize = requireNotNull(pageSize)
    val parsedHasNextPage = requireNotNull(hasNextPage)
    val parsedTotalPages = requireNotNull(totalPages)
    val parsedSort = requireNotNull(sort)
    require(totalCount == null || totalCount >= 0)
    return GrowthPageMeta(
        requestId = requestId,
        currentPage = parsedCurrentPage,
        pageSize = parsedPageSize,
        hasNextPage = parsedHasNextPage,
        totalPages = parsedTotalPages,
        sort = parsedSort,
        totalCount = totalCount,
    )
}

internal fun ArtworkDto.toDomain(): RemoteArtwork = RemoteArtwork(
    url = url,
    expiresAt = expiresAt,
    width = width,
    height = height,
    alt = alt,
)

/**
 * The arguments are positional, so their order must match the PromotionSummary constructor.
 */
internal fun PromotionDto.toDomain(): PromotionSummary {
    val parsedId = requireId(id, "fan_")
    val mappedCovers = destinationCovers.map { it.toDomain() }
    require(destinationCount >= 0)
    // A promotion counts as shareable only when the server allows it and its share link passes
    // validPromotionUrl; the link itself is passed on unchanged either way.
    val shareable = canShare && validPromotionUrl(shareUrl)
    return PromotionSummary(
        parsedId,
        title,
        artist,
        status,
        role,
        updatedAt,
        mappedCovers,
        shareUrl,
        destinationCount,
        availability,
        shareable,
        createdAt,
        allTimeClicks,
    )
}

internal fun PromotionDetailDto.toDomain(): PromotionDetail {
    val parsedId = requireId(id, "fan_")
    val mappedHero = hero?.toDomain()
    // A destination with a bad link is dropped on its own rather than failing the whole detail.
    val promotionDestinations = destinations.filter { validPromotionUrl(it.url) }.map {
        PromotionDestination(name = it.name, url = it.url)
    }
    val parsedShareable = canShare && validPromotionUrl(shareUrl)
    val parsedStyleEditable = canEditStyle && style != null
    return PromotionDetail(
        id = parsedId,
        title = title,
        artist = artist,
        hero = mappedHero,
        shareUrl = shareUrl,
        analyticsAvailable = analyticsAvailable,
        destinations = promotionDestinations,
        availability = availability,
        canShare = parsedShareable,
        releaseDate = releaseDate,
        releaseType = releaseType,
        style = style,
        canEditStyle = parsedStyleEditable,
        allTimeClicks = allTimeClicks,
    )
}

internal fun ReportDto.toDomain(): PromotionReport {
    // The threshold must be exactly 10, the same cut-off that suppressedCount applies.
    require(suppressedBelow == 10)
    require(title.isNotBlank())
    val parsedRangeStart = parseAnalyticsReportDate(from)
    val parsedRangeEnd = parseAnalyticsReportDate(to)
    val rangeStart = parsedRangeStart.toEpochDays()
    // The range is inclusive: if from is epoch day 100 and to is day 129, dayCount is 30. A to
    // date before the from date gives zero or less and is rejected.
    val dayCount = parsedRangeEnd.toEpochDays() - rangeStart + 1L
    require(dayCount in 1L..90L)
    val expectedDayCount = dayCount.toInt()
    require(days.size == expectedDayCount && clickDays.size == expectedDayCount)
    // Entries must be consecutive days in order, so index 0 is the from date and the last index is
    // the to date.
    days.forEachIndexed { index, day ->
        val date = parseAnalyticsReportDate(day.date).toEpochDays()
        require(date == rangeStart + index)
    }
    clickDays.forEachIndexed { index, day ->
        val date = parseAnalyticsReportDate(day.date).toEpochDays()
        require(date == rangeStart + index)
    }
    // A daily count is either 0 or at least the threshold, so a value such as 4 fails the whole
    // report.
    require(days.all { it.count == 0 || it.count >= suppressedBelow })
    require(clickDays.all { it.count == 0 || it.count >= suppressedBelow })
    require(days.map { it.date } == clickDays.map { it.date })
    // Each stated total must equal the sum of its daily series.
    require(total == days.sumOf { it.count } && clickTotal == clickDays.sumOf { it.count })
    // Each device class must meet the threshold and be one of four known names.
    require(deviceClasses.all {
        it.count >= suppressedBelow &&
            it.deviceClass in setOf("phone", "tablet", "desktop", "unknown")
    })
    // Label length is counted in code points by skipping low surrogates.
    require(
        (platformClicks + referrers + countries).all {
            it.count >= suppressedBelow &&
                it.label.isNotBlank() &&
                it.label.count { character -> character.isLowSurrogate().not() } <= 80
        }
    )
    // The API can show a group only when its hidden complement is private too.
    requireSafeAnalyticsComplement(total, deviceClasses.sumOf { it.count }, suppressedBelow)
    // Per-group suppression alone is not enough, because a visible sum would reveal the small
    // remainder. Each breakdown is checked against its own total: clicks for platforms, views for
    // the rest.
    requireSafeAnalyticsComplement(total, referrers.sumOf { it.count }, suppressedBelow)
    requireSafeAnalyticsComplement(total, countries.sumOf { it.count }, suppressedBelow)
    requireSafeAnalyticsComplement(
        clickTotal,
        platformClicks.sumOf { it.count },
        suppressedBelow,
    )
    // The id is checked only after all the data checks have passed.
    return PromotionReport(
        id = requireId(id, "fan_"),
        from = from,
        to = to,
        total = total,
        suppressedBelow = suppressedBelow,
        deviceClasses = deviceClasses.map { DeviceCount(it.deviceClass, it.count) },
        days = days.map { DailyCount(it.date, it.count) },
        clickTotal = clickTotal,
        clickDays = clickDays.map { DailyCount(it.date, it.count) },
        platformClicks = platformClicks.map { BreakdownCount(it.label, it.count) },
        referrers = referrers.map { BreakdownCount(it.label, it.count) },
        countries = countries.map { BreakdownCount(it.label, it.count) },
        title = title,
    )
}

/**
 * The pattern requires a four-digit year and two-digit month and day. The round trip rejects any
 * string whose parsed date prints differently, so each date has exactly one accepted spelling.
 */
private fun parseAnalyticsReportDate(value: String): LocalDate {
    require(analyticsReportDatePattern.matches(value))
    val parsed = LocalDate.parse(value)
    require(parsed.toString() == value)
    return parsed
}

/**
 * With total 25 and threshold 10, a visible sum of 20 leaves 5 hidden and fails. A visible sum of
 * 15 leaves 10 and passes, and 25 leaves 0 and passes. A visible sum above the total gives a
 * negative hidden value and also fails.
 */
private fun requireSafeAnalyticsComplement(total: Int, visible: Int, threshold: Int) {
    val hidden = total - visible
    require(hidden == 0 || hidden >= threshold)
}

internal fun ChatThreadDto.toDomain(): ChatThread = ChatThread(
    id = requireId(id, "cht_"),
    subject = subject,
    context = context,
    unread = unread,
    updatedAt = updatedAt,
    category = category,
    status = status,
    preview = preview,
    previewAuthor = previewAuthor,
)

internal fun ChatMessageDto.toDomain(): ChatMessage = ChatMessage(
    id = requireId(id, "msg_"),
    author = author,
    body = body,
    createdAt = createdAt,
    seenAt = seenAt,
    attachments = attachments,
)

/**
 * An unrecognised status throws instead of falling back to Unknown.
 */
internal fun PlatformDto.toDomain(): ConnectedPlatformHealth {
    require(repairKind == "none" || repairKind in SUPPORT_CATEGORIES)
    return ConnectedPlatformHealth(
        platformId = requireId(platformId, "plt_"),
        name = name,
        health = when (status) {
            "healthy" -> PlatformHealth.Healthy
            "attention" -> PlatformHealth.Attention
            "unknown" -> PlatformHealth.Unknown
            else -> throw IllegalArgumentException("Unknown platform health")
        },
        checkedAt = checkedAt,
        repairKind = repairKind,
    )
}

/**
 * An unavailable rate must carry a reason and no source or bounds. An available rate needs an
 * https source, both bounds and no reason.
 */
internal fun RateDto.toDomain(): PlatformRate {
    if (!available) {
        require(
            sourceUrl == null &&
                min == null &&
                max == null &&
                !unavailableReason.isNullOrBlank()
        )
    } else {
        require(
            !sourceUrl.isNullOrBlank() &&
                sourceUrl.startsWith("https://") &&
                min != null &&
                max != null &&
                unavailableReason == null
        )
    }
    // Each bound must give a non-null result from ExactDecimal.multiplyInteger with a factor of 1,
    // otherwise the rate is rejected.
    if (available) {
        require(ExactDecimal.multiplyInteger(requireNotNull(min), 1) != null)
        require(ExactDecimal.multiplyInteger(requireNotNull(max), 1) != null)
    }
    return PlatformRate(
        platform = platform,
        territory = territory,
        currency = currency,
        effectiveOn = effectiveOn,
        basis = basis,
        sourceUrl = sourceUrl,
        available = available,
        min = min,
        max = max,
        unavailableReason = unavailableReason,
        usageKind = usageKind,
        usageBasis = usageBasis,
        group = group,
        availabilityStatus = availabilityStatus,
    )
}

internal fun SupportDto.toDomain(): SupportCase {
    // Only cases whose source is "mobile_support" are accepted.
    require(source == "mobile_support")
    return SupportCase(
        id = requireId(id, "sup_"),
        source = source,
        creatorId = requireId(creatorId, "crt_"),
        status = status,
        createdAt = createdAt,
    )
}

internal fun SupportThreadDto.toDomain(): SupportCaseThread {
    // A length above 8 means at least five characters after "SUP-".
    require(caseNumber.startsWith("SUP-") && caseNumber.length > 8)
    require(category in SUPPORT_CATEGORIES)
    require(status in setOf("open", "waiting", "resolved", "closed"))
    require(messages.all { it.author == "creator" || it.author == "support" })
    return SupportCaseThread(
        id = requireId(id, "sup_"),
        caseNumber = caseNumber,
        subject = subject,
        category = category,
        status = status,
        createdAt = createdAt,
        messages = messages.map { it.toDomain() },
    )
}

/**
 * The prefix must be followed by at least three characters: with "fan_", "fan_abc" passes and
 * "fan_ab" fails.
 */
private fun requireId(value: String, prefix: String): String {
    require(value.startsWith(prefix) && value.length > prefix.length + 2)
    return value
}

/**
 * A link passes only with https, a dotted host, no user or password, no explicit port and a path
 * other than empty or "/". Any parse exception yields false instead of propagating.
 */
fun validPromotionUrl(value: String): Boolean =
    runCatching {
        val url = Url(value)
        url.protocol.name == "https" &&
            url.host.contains('.') &&
            url.user == null &&
            url.password == null &&
            !PublicOrigins.hasExplicitPort(value) &&
            url.encodedPath.isNotBlank() &&
            url.encodedPath != "/"
    }.getOrDefault(false)

/**
 * Counts below 10 become 0: 9 gives 0, 10 gives 10, and negative values also give 0.
 */
fun suppressedCount(value: Int): Int = value.takeIf { it >= 10 } ?: 0
