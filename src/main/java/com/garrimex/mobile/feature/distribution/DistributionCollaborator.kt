/*
 * Plain value type holding a collaborator's id, display name and role hint.
 */
package com.garrimex.mobile.feature.distribution

data class DistributionCollaborator(
    val id: String,
    val displayName: String,
    val roleHint: String,
)
