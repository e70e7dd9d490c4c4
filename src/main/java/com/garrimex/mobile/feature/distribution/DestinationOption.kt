/*
 * A selectable destination, with an identifier, a display name and a scope string.
 */
package com.garrimex.mobile.feature.distribution

data class DestinationOption(
    val id: String,
    val name: String,
    val scope: String,
)
