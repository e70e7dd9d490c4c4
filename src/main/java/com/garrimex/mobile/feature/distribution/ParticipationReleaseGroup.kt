/*
 * Describes one release the user takes part in, and maps its role to fixed text about what the
 * user may do.
 */
package com.garrimex.mobile.feature.distribution

data class ParticipationReleaseGroup(
    val releaseId: String,
    val title: String,
    val role: String,
    val status: String,
) {
    /**
     * Any role other than "owner" or "rights_participant" gets the no-actions text.
     */
    val allowedActions: String
        get() = when (role) {
            "owner" -> "You manage this release in its workspace."
            "rights_participant" -> "You can view participation and revenue status. You cannot edit, submit, download masters, view private notes, or request takedowns."
            else -> "No actions are available."
        }
}
