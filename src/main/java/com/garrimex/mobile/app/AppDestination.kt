package com.garrimex.mobile.app

import com.garrimex.mobile.feature.dashboard.RankingKind
import com.garrimex.mobile.feature.finance.FinanceScreen
import com.garrimex.mobile.feature.finance.payoutReadId
import com.garrimex.mobile.feature.growth.GrowthRoute
import com.garrimex.mobile.feature.releaseintake.isIntakeUuid

/**
 * 앱 화면 스택 노드입니다.
 */
sealed interface AppDestination {
    data object Home : AppDestination

    data object NewRelease : AppDestination

    data object Catalog : AppDestination

    /** 릴리스 상세입니다. 공개 릴리스 ID만 라우트 키로 사용합니다. */
    data class Release(val id: String) : AppDestination {
        init {
            // PUBLIC_ID alone accepts any public ID, and the prefix check separates release IDs
            // from track IDs.
            require(PUBLIC_ID.matches(id) && id.startsWith("rel_")) {
                "Release routes require a release public ID."
            }
        }
    }

    /** 릴리스 공개 ID와 트랙 공개 ID로 지정하는 트랙 상세입니다. */
    data class Track(val releaseId: String, val trackId: String) : AppDestination {
        init {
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
            require(id.startsWith("din_") && id.removePrefix("din_").isIntakeUuid())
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
            // A report ID is present exactly when the screen is ReportDetail, so neither can
            // appear without the other.
            require((screen == FinanceScreen.ReportDetail) == (reportPublicId != null))
            require(reportPublicId == null || MONTHLY_REPORT_ID.matches(reportPublicId))
            // Any bank field, whether an ID, the add flag or the profile origin flag, pins the
            // screen to BankAccounts.
            require(
                (bankPublicId == null && !bankAdd && !bankOriginProfile) ||
                    screen == FinanceScreen.BankAccounts,
            )
            // The prefix must be bnk or bcr, followed by 1 to 18 digits, for example bnk_42.
            require(bankPublicId == null || Regex("^(bnk|bcr)_[0-9]{1,18}$").matches(bankPublicId))
            // Adding a new account and opening an existing one are mutually exclusive.
            require(!bankAdd || bankPublicId == null)
            // Because && binds tighter than ||, full history needs the Earnings screen with no
            // single payout selected.
            require(!fullPayoutHistory || screen == FinanceScreen.Earnings && payoutPublicId == null)
            // A payout ID is allowed only on Earnings and only if payoutReadId can read it.
            require(payoutPublicId == null || screen == FinanceScreen.Earnings && payoutReadId(payoutPublicId) != null)
        }
    }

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
            // The draft ID is checked before the screen ID is parsed, so a bad draft fails with
            // its own message.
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
            // Moving to any other distribution screen has to drop the selected track.
            require(selectedTrackId == null || screen == DistributionScreen.TrackEditor) {
                "Only Track Editor routes may retain a selected track ID."
            }
        }
    }
}
