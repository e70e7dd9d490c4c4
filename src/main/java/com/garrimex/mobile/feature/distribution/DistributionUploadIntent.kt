/*
 * Upload intent from the server; the coordinator passes it to files.put and finalizes by its id.
 */
package com.garrimex.mobile.feature.distribution

data class DistributionUploadIntent(
    val id: String,
    val purpose: String,
    val expiresAt: String,
    val uploadUrl: String,
    val headers: Map<String, String>,
)
