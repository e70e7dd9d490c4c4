/*
 * Serializable payload pairing the team_count value with a list of person records.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class TeamAccessDto(
    @SerialName("team_count")
    public val teamCount: Int,
    public val people: List<TeamPersonDto>,
)
