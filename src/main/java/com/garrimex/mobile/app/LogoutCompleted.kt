/*
 * Root event for a finished logout, carrying its operation id and epoch.
 */
package com.garrimex.mobile.app

internal data class LogoutCompleted(
    val id: Long,
    val epoch: Long
) : RootEvent
