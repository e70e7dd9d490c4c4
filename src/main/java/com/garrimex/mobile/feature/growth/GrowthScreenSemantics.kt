/*
 * Builds an accessibility summary for each growth and support screen. Every public function turns
 * its screen's data into a GrowthScreenSemantic made of a short screen code, a heading and one
 * content string. List screens join one line per item with newlines and fall back to a fixed
 * empty-state sentence when the joined text is blank. The functions keep no state and take domain
 * objects that have already been decoded.
 */
package com.garrimex.mobile.feature.growth

object GrowthScreenSemantics {
    /**
     * Each promotion uses only the alt text of its first destination cover, so an empty cover list
     * or a null alt gives "Artwork unavailable". An empty list joins to "", which ifBlank
     * replaces.
     */
    fun promotionLibrary(items: List<PromotionSummary>) = semantic(
        "PI7",
        "Promotion library",
        items.joinToString("\n") { "${it.title} — ${it.destinationCovers.firstOrNull()?.alt ?: "Artwork unavailable"}. Share ${it.shareUrl}" }
            .ifBlank { "No promotions yet." },
    )

    /**
     * The trailing phrase depends only on analyticsAvailable, so a missing hero changes the
     * artwork text but never the analytics wording.
     */
    fun promotionDetail(detail: PromotionDetail) = semantic(
        "PD3",
        detail.title,
        "${detail.hero?.alt ?: "Artwork unavailable"}. Share ${detail.shareUrl}. " +
            if (detail.analyticsAvailable) "View analytics" else "Analytics unavailable",
    )

    /**
     * The suppression sentence appears only when both totals fall below suppressedBelow. With
     * suppressedBelow 10, total 3 and clickTotal 12, the full breakdown is still shown. Each visit
     * day is paired with the count of the first clickDays entry on the same date, or 0 if there is
     * none. Click days that have no visit day are left out.
     */
    fun promotionAnalytics(report: PromotionReport) = semantic(
        "PA8",
        "Visits and platform clicks",
        if (report.total < report.suppressedBelow && report.clickTotal < report.suppressedBelow) {
            "No reportable visits or clicks. Counts below ${report.suppressedBelow} are suppressed."
        } else {
            "${report.total} visits. ${report.clickTotal} clicks. " +
                "Top destination: ${report.topDestination ?: "unavailable"}. " +
                "Destinations: ${report.platformClicks.joinToString { "${it.label} ${it.count}" }}. " +
                "Referrers: ${report.referrers.joinToString { "${it.label} ${it.count}" }}. " +
                "Countries: ${report.countries.joinToString { "${it.label} ${it.count}" }}. " +
                "Device mix: ${report.deviceClasses.joinToString { "${it.deviceClass} ${it.count}" }}. " +
                "Daily visits and clicks: ${report.days.joinToString { "${it.date} ${it.count} and ${report.clickDays.firstOrNull { click -> click.date == it.date }?.count ?: 0}" }}"
        },
    )

    /**
     * Each line starts with growthTimeGroup of updatedAt, and ", unread" is appended only for
     * unread threads.
     */
    fun chatInbox(items: List<ChatThread>) = semantic(
        "CI9",
        "Messages",
        items.joinToString("\n") { "${growthTimeGroup(it.updatedAt)}: ${it.subject}${if (it.unread) ", unread" else ""}" }
            .ifBlank { "No conversations yet." },
    )

    /**
     * Only the number of messages is read here; message contents are not included.
     */
    fun chatDetail(thread: ChatThread, messages: List<ChatMessage>) = semantic(
        "CD2",
        thread.subject,
        "${thread.context}. ${messages.size} messages in chronological order.",
    )

    fun connectedPlatforms(items: List<ConnectedPlatformHealth>) = semantic(
        "CP4",
        "Connected platforms",
        items.joinToString("\n") { "${it.name}: ${it.health}. ${it.repairKind}" }
            .ifBlank { "No connected platforms." },
    )

    fun platformRates(items: List<PlatformRate>) = semantic(
        "PP2",
        "Platform rates",
        items.joinToString("\n") {
            // Available rates use effectiveLabel without the platform name. Unavailable rates name
            // the platform and fall back to a default reason when unavailableReason is null.
            if (it.available) {
                "${it.effectiveLabel}. Range ${it.min}–${it.max} ${it.basis}. Source ${it.sourceUrl}"
            } else {
                "${it.platform}: unavailable. ${it.unavailableReason ?: "No reviewed rate is available."}"
            }
        }.ifBlank { "No rates match this filter." },
    )

    fun support(state: SupportUiState) = semantic(
        "SU2",
        "Support hub",
        when {
            // The checks run in the order category, subject, body, so only the first missing field
            // is reported. A blank category together with a blank subject yields only "Choose a
            // support route."
            state.draft.category.isBlank() -> "Choose a support route."
            state.draft.subject.isBlank() -> "Subject is required."
            state.draft.body.isBlank() -> "Describe what happened."
            else -> "Your request is ready to submit without a public return token."
        },
    )

    /**
     * The fixed screen code "unavailable" is used, and name serves as both the heading and the
     * subject of the message.
     */
    fun unavailable(name: String) =
        semantic("unavailable", name, "$name is unavailable. Retry when you are back online.")

    private fun semantic(screen: String, heading: String, content: String) =
        GrowthScreenSemantic(screen, heading, content)
}
