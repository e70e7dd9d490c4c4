/*
 * Describes a top bar: its title, back-navigation flag and handler, and trailing actions.
 */
package com.garrimex.mobile.app

import kotlin.Unit

data class StudioTopBarState(
    val title: String,
    val canNavigateBack: Boolean,
    val onBack: () -> Unit,
    val trailingActions: List<StudioTopBarAction> = emptyList(),
)
