/*
 * Serializable wrapper holding a list of collaborator records under the serial key "items".
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.Serializable

@Serializable
data class DistributionCollaboratorDataDto(
    val items: List<DistributionCollaboratorDto>,
)
