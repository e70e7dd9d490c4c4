/*
 * Models the stack of screens the app can navigate to as a sealed interface, and each init block
 * rejects malformed public IDs or inconsistent flags when an instance is built. The companion
 * factories turn screen ID strings into Finance and Distribution destinations and throw when the
 * input is unknown or malformed. DashboardAction.toAppDestination maps dashboard actions onto
 * distribution routes and turns any construction failure into null. studioDetailTitle chooses an
 * English header for each destination, and its MeloStrings overload swaps in locale text only when
 * the locale is "my", matching on that English title.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.DashboardAction
import com.garrimex.mobile.core.model.DashboardActionKind
import com.garrimex.mobile.core.model.DashboardTarget
import com.garrimex.mobile.core.ui.MeloStrings
import com.garrimex.mobile.feature.dashboard.RankingKind
import com.garrimex.mobile.feature.finance.FinanceScreen
import com.garrimex.mobile.feature.finance.payoutReadId
import com.garrimex.mobile.feature.growth.GrowthRoute
import com.garrimex.mobile.feature.releaseintake.isIntakeUuid


/**
 * 앱 화면 스택 노드입니다.
 */
internal sealed interface AppDestination {
    data object Home : AppDestination

    data object NewRelease : AppDestination

    data object Catalog : AppDestination

    /** 릴리스 상세입니다. 공개 릴리스 ID만 라우트 키로 사용합니다. */
    data class Release(val id: String) : AppDestination {
        init {
            // Both checks are needed because PUBLIC_ID accepts any three-letter lowercase prefix.
            // For example, "trk_abcd1234" passes the regex but fails startsWith("rel_"), so a
            // track ID cannot be used as a release route key.
            require(PUBLIC_ID.matches(id) && id.startsWith("rel_")) {
                "Release routes require a release public ID."
            }
        }
    }

    /** 릴리스 공개 ID와 트랙 공개 ID로 지정하는 트랙 상세입니다. */
    data class Track(val releaseId: String, val trackId: String) : AppDestination {
        init {
            // The prefix checks catch arguments passed in the wrong order: a "trk_" value in
            // releaseId or a "rel_" value in trackId throws IllegalArgumentException with the
            // matching message.
            require(PUBLIC_ID.matches(releaseId) && releaseId.startsWith("rel_")) {
                "Track routes require a release public ID."
            }
            require(PUBLIC_ID.matches(trackId) && trackId.startsWith("trk_")) {
                "Track routes require a track public ID."
            }
        }
    }

    /** 접수 확인 화면입니다. `din_` 접두사 뒤에 접수 UUID가 오는 ID만 허용합니다. */
    data class IntakeReceipt(val id: String) : AppDestination {
        init {
            // The UUID check runs only on the text after "din_". Because this require has no
            // message lambda, a failure throws with the default message.
            require(id.startsWith("din_") && isIntakeUuid(id.removePrefix("din_")))
        }
    }

    data object Search : AppDestination

    data object Studio : AppDestination

    data object Notifications : AppDestination

    /** 선택한 종류의 랭킹 화면입니다. */
    data class Rankings(val kind: RankingKind) : AppDestination

    /** 성장 라우트 화면입니다. [resetKey]가 다르면 다른 목적지로 취급됩니다. */
    data class Growth(val route: GrowthRoute, val resetKey: Long = 0L) : AppDestination

    data object Profile : AppDestination

    /** 선택한 프로필 편집 화면입니다. */
    data class ProfileEdit(val screen: ProfileEditScreen) : AppDestination

    data object Devices : AppDestination

    data object TeamAccess : AppDestination

    data object Preferences : AppDestination

    data object Security : AppDestination

    /**
     * 재무 화면입니다. 월별 리포트, 계좌, 지급 하위 라우트는 각자의 화면 안에서만
     * 허용되며 공개 ID 형식을 검증합니다.
     */
    data class Finance(
        val screen: FinanceScreen,
        val reportPublicId: String? = null,
        val bankPublicId: String? = null,
        val bankAdd: Boolean = false,
        val bankOriginProfile: Boolean = false,
        val payoutPublicId: String? = null,
        val fullPayoutHistory: Boolean = false,
    ) : AppDestination {
        init {
            // Comparing two booleans enforces both directions. ReportDetail must carry a report
            // ID, and every other screen must not; for example, ReportsOverview with
            // "monthly-2024-03" fails.
            require((screen == FinanceScreen.ReportDetail) == (reportPublicId != null))
            require(reportPublicId == null || MONTHLY_REPORT_ID.matches(reportPublicId))
            // Any bank field (an ID, bankAdd or bankOriginProfile) is allowed only on
            // BankAccounts; with all of them unset, every screen passes this check.
            require(
                (bankPublicId == null && !bankAdd && !bankOriginProfile) ||
                    screen == FinanceScreen.BankAccounts,
            )
            // Accepts "bnk_" or "bcr_" followed by 1 to 18 digits, such as "bnk_42". This regex is
            // compiled again on each construction, while the others are top-level values.
            require(bankPublicId == null || Regex("^(bnk|bcr)_[0-9]{1,18}$").matches(bankPublicId))
            // Adding a new account and naming an existing one exclude each other.
            require(!bankAdd || bankPublicId == null)
            // && binds tighter than ||, so full payout history needs both the Earnings screen and
            // no payout ID.
            require(!fullPayoutHistory || screen == FinanceScreen.Earnings && payoutPublicId == null)
            // A payout ID is valid only on Earnings, and only if payoutReadId returns non-null for
            // it.
            require(payoutPublicId == null || screen == FinanceScreen.Earnings && payoutReadId(payoutPublicId) != null)
        }
    }

    /**
     * These factories throw IllegalArgumentException on an unknown screen ID or a malformed draft
     * ID instead of returning null. Callers that need a nullable result wrap them, as
     * toAppDestination does with runCatching.
     */
    companion object {
        /** 화면 ID로 재무 목적지를 만듭니다. */
        fun finance(screenId: String): Finance = Finance(FinanceScreen.fromId(screenId))

        /** 월별 리포트 공개 ID로 리포트 상세 목적지를 만듭니다. */
        fun financeReport(publicId: String): Finance =
            Finance(FinanceScreen.ReportDetail, publicId)

        /**
         * 공개 초안 ID와 화면 ID로 배포 목적지를 만듭니다.
         */
        fun distribution(
            draftId: String,
            screenId: String,
            selectedTrackId: String? = null,
        ): Distribution {
            // The draft ID is checked before DistributionScreen.fromId runs, so a bad draft ID is
            // reported first. Unlike PUBLIC_ID, DRAFT_ID has no upper length limit.
            require(DRAFT_ID.matches(draftId)) {
                "Distribution routes require a draft public ID."
            }
            return Distribution(
                draftId = draftId,
                screen = DistributionScreen.fromId(screenId),
                selectedTrackId = selectedTrackId,
            )
        }
    }

    /** 초안 공개 ID와 배포 화면, 트랙 편집기에서 선택한 트랙 ID를 담는 배포 문맥입니다. */
    data class Distribution(
        val draftId: String,
        val screen: DistributionScreen,
        val selectedTrackId: String? = null,
    ) : AppDestination {
        init {
            // Keeping selectedTrackId on any other screen would make otherwise equal Distribution
            // destinations compare unequal.
            require(selectedTrackId == null || screen == DistributionScreen.TrackEditor) {
                "Only Track Editor routes may retain a selected track ID."
            }
        }
    }
}


/**
 * Matches "drf_" followed by eight or more ASCII letters or digits; for example, "drf_ab12CD34"
 * matches.
 */
private val DRAFT_ID = Regex("^drf_[A-Za-z0-9]{8,}$")

/**
 * Matches three lowercase letters, an underscore, then 8 to 64 letters or digits. The type prefix
 * is checked separately by each route.
 */
private val PUBLIC_ID = Regex("^[a-z]{3}_[A-Za-z0-9]{8,64}$")

/**
 * The month must be 01 to 12, so "monthly-2024-03" matches but "monthly-2024-3" and
 * "monthly-2024-13" do not.
 */
private val MONTHLY_REPORT_ID = Regex("^monthly-\\d{4}-(0[1-9]|1[0-2])$")

/**
 * Returns the ids of approvedFlow in its order.
 */
internal fun DistributionScreen.Companion.approvedFlowIds(): List<String> = approvedFlow.map(DistributionScreen::id)

/**
 * Scans entries in declaration order and takes the first matching id. No match makes
 * requireNotNull throw IllegalArgumentException.
 */
private fun FinanceScreen.Companion.fromId(value: String): FinanceScreen = requireNotNull(FinanceScreen.entries.firstOrNull { it.id == value }) { "Unknown finance screen." }

/**
 * The when covers the sealed interface without an else branch, so a new destination must be
 * handled here before this compiles. Null means the screen shows no detail title, as Earnings
 * does.
 */
internal fun AppDestination.studioDetailTitle(): String? = when (this) {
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
        // For "monthly-2024-03" this gives "March 2024 report". The "Monthly report" fallback
        // covers a null ID, which the init block rules out for ReportDetail.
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
 * Builds the English title first, then changes it only for locale "my". Titles with no entry
 * below, such as the distribution titles and ranking kinds, pass through unchanged by the else
 * branch.
 */
internal fun AppDestination.studioDetailTitle(copy: MeloStrings): String? =
    studioDetailTitle()?.let { title ->
        if (copy.locale != "my") {
            return@let title
        }
        // A matching monthly report bypasses the title table, and copy.month receives the
        // "YYYY-MM" part, for example "2024-03".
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
    // From "monthly-2024-03" this takes year "2024" and month index 3, which gives "March". A
    // month of 0 or 13, or non-numeric text, makes getOrNull or toIntOrNull yield null, and the
    // title falls back to "Monthly report".
    val year = reportId.substringAfter("monthly-").take(4)
    val month = reportId.substringAfterLast('-').toIntOrNull()?.let { index ->
        listOf(
            "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December",
        ).getOrNull(index - 1)
    }
    return if (month == null) "Monthly report" else "$month $year report"
}

/**
 * Only DISTRIBUTION_RELEASE_DRAFT actions with a non-null resourceId can produce a destination.
 * DRAFT opens Setup, and both review kinds open Review.
 */
internal fun DashboardAction.toAppDestination(): AppDestination.Distribution? = when (target) {
    DashboardTarget.DISTRIBUTION_RELEASE_DRAFT -> resourceId?.let { id ->
        val screen = when (kind) {
            DashboardActionKind.DRAFT -> DistributionScreen.Setup
            DashboardActionKind.AWAITING_REVIEW -> DistributionScreen.Review
            DashboardActionKind.CHANGES_REQUESTED -> DistributionScreen.Review
        }
        // runCatching turns a malformed resourceId, which fails the DRAFT_ID check, into null, so
        // the action simply offers no navigation instead of throwing.
        runCatching { AppDestination.distribution(id, screen.id) }.getOrNull()
    }
    else -> null
}
