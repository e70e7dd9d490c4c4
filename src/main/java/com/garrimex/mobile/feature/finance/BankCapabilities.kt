/*
 * Flags for the set-primary and archive actions, both false by default, each with an optional
 * blocking reason.
 */
package com.garrimex.mobile.feature.finance

data class BankCapabilities(
    val canSetPrimary: Boolean = false,
    val canArchive: Boolean = false,
    val primaryBlockingReason: String? = null,
    val archiveBlockingReason: String? = null,
)
