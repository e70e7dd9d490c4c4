/*
 * Root event carrying a Google sign-in Outcome, whose Creator may be null, tagged with an id and
 * an epoch.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.Creator

internal data class GoogleSignInCompleted(
    val id: Long,
    val epoch: Long,
    val outcome: Outcome<Creator?>,
) : RootEvent
