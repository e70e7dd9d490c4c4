/*
 * Replaces the groups in takedownsState with one group per takedown from the release-setup state.
 * Other TakedownsState fields are kept through copy.
 */
package com.garrimex.mobile.app

import androidx.compose.runtime.MutableState

import com.garrimex.mobile.feature.distribution.ReleaseSetupUiState
import com.garrimex.mobile.feature.distribution.TakedownReleaseGroup
import com.garrimex.mobile.feature.distribution.TakedownsState

internal fun loadDistributionTakedowns(
    componentState: ReleaseSetupUiState,
    takedownsState: MutableState<TakedownsState>,
) {
    takedownsState.value = takedownsState.value.copy(
        groups = componentState.takedowns.map { takedown ->
            TakedownReleaseGroup(
                releaseId = takedown.releaseRowId,
                title = takedown.releaseRowId,
                status = takedown.status,
                nextStep = "Requested at ${takedown.requestedAt}.",
            )
        },
    )
}
