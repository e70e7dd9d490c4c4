package com.garrimex.mobile.app

/**
 * A RootEvent carrying its id plus a separate epoch value.
 */
data class LogoutCompleted(
    override val id: Long,
    val epoch: Long
) : RootEvent
