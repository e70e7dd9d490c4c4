/*
 * Closed set of five navigation outcomes, two carrying data; being sealed, a when over it can
 * cover every variant without an else.
 */
package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.core.model.Creator

sealed interface CompanionNavigation {
    data object SignIn : CompanionNavigation
    data object Terms : CompanionNavigation
    data class DeepLinkResolved(val route: CompanionRoute) : CompanionNavigation
    data class PasswordChanged(val creator: Creator) : CompanionNavigation
    data object ReconcileSession : CompanionNavigation
}
