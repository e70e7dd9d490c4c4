/*
 * Serializable profile genre holding an id, a name and a selectable flag.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.Serializable

@Serializable
data class ProfileGenreDto(
    val id: String,
    val name: String,
    val selectable: Boolean
)
