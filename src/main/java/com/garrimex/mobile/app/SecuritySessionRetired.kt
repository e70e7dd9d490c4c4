/*
 * A RootEvent that names a retired security session by its owner and epoch.
 */
package com.garrimex.mobile.app

internal data class SecuritySessionRetired(
    val owner: String,
    val epoch: Long,
) : RootEvent
