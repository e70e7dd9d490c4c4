/*
 * Serializable legal text with its version; the effective_on key is read into effectiveOn, which
 * may be null.
 */
package com.garrimex.mobile.feature.account

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LegalDocument(
    val title: String,
    val version: String,
    @SerialName("effective_on") val effectiveOn: String?,
    val body: String,
)
