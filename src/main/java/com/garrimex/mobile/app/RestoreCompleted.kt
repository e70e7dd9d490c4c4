/*
 * Root event carrying a restore's id, epoch and Outcome of a nullable Creator.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.Creator

internal data class RestoreCompleted(
    val id: Long,
    val epoch: Long,
    val outcome: Outcome<Creator?>,
) : RootEvent
