/*
 * Resolved deep-link result: a success flag, a typed destination and a nullable public id.
 */
package com.garrimex.mobile.feature.companion

data class DeepLinkResolution(
    val resolved: Boolean,
    val destination: DeepLinkDestination,
    val publicId: String?,
)
