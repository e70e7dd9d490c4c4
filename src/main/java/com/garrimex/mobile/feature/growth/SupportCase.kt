/*
 * Holds one support case with its status and creation time kept as raw strings.
 */
package com.garrimex.mobile.feature.growth

data class SupportCase(
    val id: String,
    val source: String,
    val creatorId: String,
    val status: String,
    val createdAt: String,
)
