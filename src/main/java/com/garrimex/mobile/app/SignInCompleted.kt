/*
 * A RootEvent that carries a sign-in attempt's Outcome, tagged with an id and an epoch.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.Creator

internal data class SignInCompleted(
    val id: Long,
    val epoch: Long,
    val outcome: Outcome<Creator>,
) : RootEvent
