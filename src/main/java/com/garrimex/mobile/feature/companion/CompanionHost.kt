package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garrimex.mobile.core.platform.PlatformActions
import com.garrimex.mobile.feature.account.AccountCenterComponent
import com.garrimex.mobile.feature.account.LegalKind
import com.garrimex.mobile.feature.auth.AccountLocaleState
import com.garrimex.mobile.feature.finance.FinanceScreen
import com.garrimex.mobile.feature.growth.GrowthRoute
import com.garrimex.mobile.feature.releaseintake.IntakeSubmissionList
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeState

// Lays out the companion screen inside a BoxWithConstraints and hands its state and
// callbacks, together with the constraints scope, to the content composable.
@Composable
fun CompanionHost(
    state: CompanionState,
    workspaceName: String,
    onEvent: (CompanionEvent) -> Unit,
    platformActions: PlatformActions,
    appVersion: String = "",
    modifier: Modifier = Modifier,
    onGrowthRoute: (GrowthRoute) -> Unit = {},
    onFinanceRoute: (FinanceScreen) -> Unit,
    onNotificationReport: (String) -> Unit = {},
    onNotificationPayout: (String) -> Unit = {},
    onNotificationIntake: (String) -> Unit = {},
    onNewRelease: (() -> Unit)? = null,
    onResumeIntake: () -> Unit = {},
    onDiscardIntake: () -> Unit = {},
    intakeDraft: ReleaseIntakeState? = null,
    intakeSubmissions: IntakeSubmissionList? = null,
    onOpenIntakeReceipt: (String) -> Unit = {},
    onRetrySubmissions: () -> Unit = {},
    onMoreSubmissions: () -> Unit = {},
    onLogout: () -> Unit = {},
    onBack: () -> Unit,
    localeState: AccountLocaleState? = null,
    accountCenter: AccountCenterComponent? = null,
    onGoogleChange: (Boolean, Boolean) -> Unit = { _, _ -> },
    onLegal: (LegalKind) -> Unit = {}
) {
    // The caller's modifier comes first in the chain, so any padding or size it sets is applied
    // before fillMaxSize and narrows the constraints the content sees.
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // Passing the BoxWithConstraints scope lets the content choose its layout from the
        // measured maxWidth and maxHeight. Every argument is forwarded unchanged; a null
        // onNewRelease stays null and is not replaced with a no-op.
        CompanionHostContent(
            state = state,
            onEvent = onEvent,
            platformActions = platformActions,
            onNewRelease = onNewRelease,
            onResumeIntake = onResumeIntake,
            onDiscardIntake = onDiscardIntake,
            intakeDraft = intakeDraft,
            intakeSubmissions = intakeSubmissions,
            onOpenIntakeReceipt = onOpenIntakeReceipt,
            onRetrySubmissions = onRetrySubmissions,
            onMoreSubmissions = onMoreSubmissions,
            accountCenter = accountCenter,
            onBack = onBack,
            onGoogleChange = onGoogleChange,
            onLogout = onLogout,
            onFinanceRoute = onFinanceRoute,
            onGrowthRoute = onGrowthRoute,
            onLegal = onLegal,
            onNotificationReport = onNotificationReport,
            onNotificationIntake = onNotificationIntake,
            onNotificationPayout = onNotificationPayout,
            localeState = localeState,
            workspaceName = workspaceName,
            appVersion = appVersion,
            scope = this
        )
    }
}

/**
 * The value is in raw pixels, not dp, so the physical pull distance shrinks as screen density
 * rises: on a 3x screen, 96 px is 32 dp.
 */
public const val CompanionPullRefreshThresholdPx: Float = 96f
