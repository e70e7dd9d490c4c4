/*
 * Wraps a picked photo; construction throws IllegalArgumentException unless its bytes and content
 * type pass both checks.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.ui.graphics.ImageBitmap

/** Selected photo; toString never exposes the image data. */
class ProfileAvatar(
    val bytes: ByteArray,
    val contentType: String,
    val preview: ImageBitmap? = null
) {
    init {
        // Allows 1 to 5,242,880 bytes inclusive, so an empty array is rejected.
        require(bytes.isNotEmpty() && bytes.size <= 5 * 1024 * 1024)
        require(contentType in setOf("image/jpeg", "image/png", "image/webp"))
    }
    override fun toString(): String = "ProfileAvatar(redacted)"
}
