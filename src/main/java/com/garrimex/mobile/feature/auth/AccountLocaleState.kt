/*
 * Immutable snapshot of the controller state, where epoch counts owner changes and revision counts
 * selections.
 */
package com.garrimex.mobile.feature.auth

internal data class AccountLocaleState(
    val owner: String? = null,
    val locale: String = "en",
    val epoch: Long = 0,
    val revision: Long = 0,
    val saving: Boolean = false,
    val failed: Boolean = false
)
