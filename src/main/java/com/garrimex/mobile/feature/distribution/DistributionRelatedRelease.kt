/*
 * Plain in-memory related release with id, title, role and status strings.
 */
package com.garrimex.mobile.feature.distribution

data class DistributionRelatedRelease(
    val id: String,
    val title: String,
    val role: String,
    val status: String
)
