/*
 * Describes a genre by id and name, with a selectable flag.
 */
package com.garrimex.mobile.feature.companion

data class ProfileGenre(val id: String, val name: String, val selectable: Boolean)
