/*
 * Serializable platform record whose publicId property maps to the serialized key public_id.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IntakePlatform(
    @SerialName("public_id") val publicId: String,
    val name: String,
    val logo: IntakeMedia? = null,
)
