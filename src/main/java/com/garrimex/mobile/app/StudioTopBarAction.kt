/*
 * Pairs a top bar action's text label with its onClick callback, which takes no arguments.
 */
package com.garrimex.mobile.app

data class StudioTopBarAction(
    val label: String,
    val onClick: () -> Unit,
)
