/*
 * Not marked @Serializable; teamCount is stored separately, not derived from people.
 */
package com.garrimex.mobile.feature.companion

data class TeamAccess(
    val teamCount: Int,
    val people: List<TeamPerson>,
)
