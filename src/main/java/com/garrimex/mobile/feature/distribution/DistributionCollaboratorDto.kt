/*
 * Serializable collaborator record: the serial keys display_name and role_hint map onto camelCase
 * properties, while id keeps its name.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DistributionCollaboratorDto(
    val id: String,
    @SerialName("display_name") val displayName: String,
    @SerialName("role_hint") val roleHint: String,
)
