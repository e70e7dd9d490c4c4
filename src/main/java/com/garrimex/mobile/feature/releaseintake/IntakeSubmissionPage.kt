/*
 * Carries one fetched page of submissions, whether another follows and its cursor.
 */
package com.garrimex.mobile.feature.releaseintake

data class IntakeSubmissionPage(
    val items: List<IntakeSubmission>,
    val hasNextPage: Boolean,
    val nextCursor: String? = null,
)
