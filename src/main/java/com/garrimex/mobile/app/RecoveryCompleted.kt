/*
 * Root event carrying a recovery's id, epoch and Unit-or-error Outcome.
 */
package com.garrimex.mobile.app

internal data class RecoveryCompleted(
    val id: Long,
    val epoch: Long,
    val outcome: Outcome<Unit>,
) : RootEvent
