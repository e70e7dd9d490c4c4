package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.DashboardAction
import com.garrimex.mobile.core.model.DashboardActionKind
import com.garrimex.mobile.core.model.DashboardTarget
import com.garrimex.mobile.core.ui.MeloStrings
import com.garrimex.mobile.feature.finance.FinanceScreen
import com.garrimex.mobile.feature.growth.GrowthRoute

private val DRAFT_ID = Regex("^drf_[A-Za-z0-9]{8,}$")

private val PUBLIC_ID = Regex("^[a-z]{3}_[A-Za-z0-9]{8,64}$")

/**
 * Four-digit year and a month from 01 to 12, so "monthly-2024-03" matches while "monthly-2024-13"
 * and "monthly-2024-3" do not.
 */
private val MONTHLY_REPORT_ID = Regex("^monthly-\\d{4}-(0[1-9]|1[0-2])$")

fun DistributionScreen.Companion.approvedFlowIds(): List<String> = approvedFlow.map(DistributionScreen::id)

/**
 * Throws IllegalArgumentException for an id that no FinanceScreen entry carries.
 */
private fun FinanceScreen.Companion.fromId(value: String): FinanceScreen = requireNotNull(FinanceScreen.entries.firstOrNull { it.id == value }) { "Unknown finance screen." }

/**
 * Null means the screen shows no detail title. The `when` is exhaustive, so a new destination or
 * sub-screen must be given a title or null here.
 */
fun AppDestination.studioDetailTitle(): String? = when (this) {
    AppDestination.NewRelease,
    is AppDestination.IntakeReceipt,
    -> null
    is AppDestination.Rankings -> kind.title
    AppDestination.Studio,
    AppDestination.Home,
    AppDestination.Catalog,
    AppDestination.Search,
    AppDestination.Notifications,
    AppDestination.Profile,
    -> null
    is AppDestination.Release -> "Release details"
    is AppDestination.Track -> "Track rights"
    is AppDestination.ProfileEdit -> null
    AppDestination.Preferences -> "Notification preferences"
    AppDestination.Security -> "Password & security"
    AppDestination.TeamAccess -> "Team access"
    AppDestination.Devices -> "Trusted devices"
    is AppDestination.Distribution -> when (screen) {
        DistributionScreen.Setup -> "Release setup"
        DistributionScreen.CoverCrop -> "Cover artwork"
        DistributionScreen.Tracks -> "Tracks"
        DistributionScreen.TrackEditor -> "Track editor"
        DistributionScreen.Rights -> "Rights"
        DistributionScreen.Destinations -> "Platforms"
        DistributionScreen.Review -> "Review release"
        DistributionScreen.Takedowns -> "Takedowns"
        DistributionScreen.RelatedReleases -> "Related releases"
    }
    is AppDestination.Finance -> when (screen) {
        FinanceScreen.Earnings -> null
        FinanceScreen.ReportsOverview -> "Reports"
        // Falls back to "Monthly report" when there is no report id or it cannot be parsed.
        FinanceScreen.ReportDetail -> reportPublicId
            ?.let(::monthlyReportTitle)
            ?: "Monthly report"
        FinanceScreen.Statements -> "Statements"
        FinanceScreen.Analytics -> "Analytics"
        FinanceScreen.UsageReport -> "Usage report"
        FinanceScreen.RoyaltyLedger -> "Royalty ledger"
        FinanceScreen.BankAccounts -> "Bank accounts"
        FinanceScreen.Withdrawal -> "Withdrawal"
        FinanceScreen.Royalties -> "Royalties"
    }
    is AppDestination.Growth -> when (route) {
        GrowthRoute.PromotionServices -> "Promotion"
        GrowthRoute.PromotionLibrary -> "Music links"
        is GrowthRoute.PromotionDetail -> "Music link"
        is GrowthRoute.PromotionAnalytics -> "Promotion analytics"
        GrowthRoute.ChatInbox -> "Messages"
        is GrowthRoute.ChatDetail -> "Message thread"
        GrowthRoute.ConnectedPlatforms -> "Connected platforms"
        GrowthRoute.PlatformRates -> "Platform rates"
        GrowthRoute.SupportHub -> "Support"
        is GrowthRoute.Support -> if (route.id == null) "Support" else "Support case"
    }
}

/**
 * Only the "my" locale is translated, and the lookup is keyed on the English strings above.
 * Renaming an English title without updating this map leaves it in English, as does any unlisted
 * title such as a Rankings kind title.
 */
fun AppDestination.studioDetailTitle(copy: MeloStrings): String? =
    studioDetailTitle()?.let { title ->
        if (copy.locale != "my") {
            return@let title
        }
        // The report title is rebuilt from the id rather than looked up, because "March 2024
        // report" has no map entry. Loose ids such as "monthly-2024-3" fall through and stay in
        // English.
        if (
            this is AppDestination.Finance &&
            screen == FinanceScreen.ReportDetail &&
            reportPublicId?.matches(MONTHLY_REPORT_ID) == true
        ) {
            copy.month(reportPublicId.removePrefix("monthly-")) + " အစီရင်ခံစာ"
        } else when (title) {
            "Release details" -> "ဖြန့်ချိမှု အသေးစိတ်"
            "Track rights" -> "သီချင်း အခွင့်အရေးများ"
            "Statements" -> "စာရင်းရှင်းတမ်းများ"
            "Analytics" -> "ခွဲခြမ်းစိတ်ဖြာချက်"
            "Usage report" -> "အသုံးပြုမှု အစီရင်ခံစာ"
            "Royalty ledger" -> "မူပိုင်ခွင့်ကြေး စာရင်း"
            "Bank accounts" -> "ဘဏ်အကောင့်များ"
            "Withdrawal" -> "ငွေထုတ်ယူမှု"
            "Reports" -> "အစီရင်ခံစာများ"
            "Monthly report" -> "လစဉ်အစီရင်ခံစာ"
            "Royalties" -> "မူပိုင်ခွင့်ကြေး"
            "Notification preferences" -> "အသိပေးချက် ဆက်တင်များ"
            "Password & security" -> "စကားဝှက်နှင့် လုံခြုံရေး"
            "Team access" -> "အဖွဲ့ ဝင်ရောက်ခွင့်"
            "Trusted devices" -> "ယုံကြည်ရသော စက်များ"
            "Promotion" -> "ကြော်ငြာမြှင့်တင်မှု"
            "Music links" -> "ဂီတလင့်ခ်များ"
            "Music link" -> "ဂီတလင့်ခ်"
            "Promotion analytics" -> "ကြော်ငြာမြှင့်တင်မှု ခွဲခြမ်းစိတ်ဖြာချက်"
            "Support" -> "အကူအညီ"
            "Messages" -> "စာများ"
            "Message thread" -> "စာအကြောင်းအရာ"
            "Connected platforms" -> "ချိတ်ဆက်ထားသော ပလက်ဖောင်းများ"
            "Platform rates" -> "ပလက်ဖောင်းနှုန်းထားများ"
            "Support case" -> "အကူအညီ တောင်းဆိုမှု"
            else -> title
        }
    }

// Turns an id like "monthly-2024-03" into "March 2024 report".
private fun monthlyReportTitle(reportId: String): String {
    // For "monthly-2024-03" this gives year "2024" and month 3, so the result is "March 2024
    // report". The year is not checked.
    val year = reportId.substringAfter("monthly-").take(4)
    // A non-numeric part or a month outside 1..12 gives null, which leads to the "Monthly report"
    // fallback.
    val month = reportId.substringAfterLast('-').toIntOrNull()?.let { index ->
        listOf(
            "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December",
        ).getOrNull(index - 1)
    }
    return if (month == null) "Monthly report" else "$month $year report"
}

/**
 * Only release-draft targets are mapped. Anything else, a missing resourceId, or an id rejected by
 * distribution() yields null.
 */
fun DashboardAction.toAppDestination(): AppDestination.Distribution? = when (target) {
    DashboardTarget.DISTRIBUTION_RELEASE_DRAFT -> resourceId?.let { id ->
        val screen = when (kind) {
            DashboardActionKind.DRAFT -> DistributionScreen.Setup
            DashboardActionKind.AWAITING_REVIEW -> DistributionScreen.Review
            DashboardActionKind.CHANGES_REQUESTED -> DistributionScreen.Review
        }
        runCatching { AppDestination.distribution(id, screen.id) }.getOrNull()
    }
    else -> null
}
