package com.garrimex.mobile.core.platform

/**
 * An image the user explicitly chose. [uri] is the provider's URL for this exact selection and
 * [persistedPermission] records whether the picker granted durable read access.
 */
data class PickedMedia(
    val uri: String,
    val mimeType: String?,
    val persistedPermission: Boolean,
)
