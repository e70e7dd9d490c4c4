/*
 * Pairs one rights layer's name with the collaborator rows sent for it.
 */
package com.garrimex.mobile.feature.distribution

data class RightsLayerInput(
    val layer: String,
    val collaborators: List<RightsCollaboratorInput>,
)
