/*
 * Root event carrying a Terms outcome tagged with an id and an epoch.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.Terms

internal data class TermsCompleted(
    val id: Long,
    val epoch: Long,
    val outcome: Outcome<Terms>,
) : RootEvent
