/*
 * Holds the root state as one value: UI state, epoch, next operation id (starting at 1), a
 * nullable id for each operation kind, the auth locale and navigation, with defaults of Restoring
 * and epoch 0.
 */
package com.garrimex.mobile.app

internal data class MachineState(
    val ui: RootUiState = RootUiState.Restoring,
    val epoch: Long = 0,
    val nextOperationId: Long = 1,
    val started: Boolean = false,
    val restoreId: Long? = null,
    val signInId: Long? = null,
    val recoveryId: Long? = null,
    val authLocale: String = "en",
    val termsId: Long? = null,
    val acceptId: Long? = null,
    val dashboardId: Long? = null,
    val logoutId: Long? = null,
    val navigation: AppNavigationHistory = AppNavigationHistory.home(),
    val pendingRestoredNavigation: CreatorNavigationSnapshot? = null
)
