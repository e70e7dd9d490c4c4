/*
 * Carries only push and email flags, so its serialized form has no in_app key.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.Serializable

@Serializable
data class ChannelsUpdateDto(
    val push: Boolean,
    val email: Boolean,
)
