/*
 * The destination ids to save for one draft at a given revision.
 */
package com.garrimex.mobile.feature.distribution

data class DestinationSaveRequest(
    val draftId: String,
    val revision: Int,
    val destinationIds: List<String>,
)
