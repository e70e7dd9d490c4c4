/*
 * One release row's title, detail lines, action label and nullable distributionDraftId.
 */
package com.garrimex.mobile.feature.companion

data class StudioReleaseRow(
    val title: String,
    val details: List<String>,
    val actionLabel: String,
    val distributionDraftId: String?,
)
