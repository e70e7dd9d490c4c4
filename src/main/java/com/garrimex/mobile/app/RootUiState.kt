/*
 * Models the root of the app as exactly one of five sealed states, so a `when` over RootUiState
 * must handle each case. TermsRequired and Home both carry the signed-in Creator. SignedOut starts
 * from a default SignInUiState.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.Creator
import com.garrimex.mobile.feature.auth.SignInUiState
import com.garrimex.mobile.feature.dashboard.DashboardUiState
import com.garrimex.mobile.feature.dashboard.RankingsState
import com.garrimex.mobile.feature.terms.TermsUiState

internal sealed interface RootUiState {
    data object Restoring : RootUiState

    data class SignedOut(
        val state: SignInUiState = SignInUiState(),
    ) : RootUiState

    data class TermsRequired(
        val creator: Creator,
        val state: TermsUiState,
    ) : RootUiState

    /**
     * Only Home carries navigation, starting at AppDestination.Home with a default RankingsState.
     */
    data class Home(
        val creator: Creator,
        val state: DashboardUiState,
        val destination: AppDestination = AppDestination.Home,
        val rankings: RankingsState = RankingsState(),
    ) : RootUiState

    data class RestoreFailed(
        val problem: RestoreProblem,
        val requestId: String? = null,
    ) : RootUiState
}
