/*
 * Plain, non-serializable person model with the same three values that TeamPersonDto carries.
 */
package com.garrimex.mobile.feature.companion

public data class TeamPerson(
    val id: String,
    val displayName: String,
    val isCurrent: Boolean,
)
