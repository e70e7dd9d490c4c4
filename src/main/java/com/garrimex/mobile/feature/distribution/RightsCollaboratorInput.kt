/*
 * Holds one collaborator's rights entry, with percentage kept as unparsed text.
 */
package com.garrimex.mobile.feature.distribution

data class RightsCollaboratorInput(
    val displayName: String,
    val creatorPublicId: String?,
    val percentage: String,
)
