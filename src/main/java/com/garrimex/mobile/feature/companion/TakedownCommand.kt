/*
 * Groups a release id, platform ids, a baseline and a key for one takedown.
 */
package com.garrimex.mobile.feature.companion

data class TakedownCommand(
    val releaseId: String,
    val platformIds: List<String>,
    val baseline: String,
    val key: String,
)
