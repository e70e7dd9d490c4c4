/*
 * Serializable team member record whose properties bind to the snake_case keys public_id,
 * display_name and is_current.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * None of the fields has a default, so decoding fails if any key is missing.
 */
@Serializable
public data class TeamPersonDto(
    @SerialName("public_id")
    public val publicId: String,
    @SerialName("display_name")
    public val displayName: String,
    @SerialName("is_current")
    public val isCurrent: Boolean,
)
