package com.garrimex.mobile.feature.companion

import io.ktor.client.call.body
import io.ktor.client.request.get

/**
 * Artwork loader that downloads the image bytes with a plain GET through the shared artwork
 * HTTP client. No extra headers are attached to the request.
 */
object HttpArtworkLoader : ArtworkLoader {
    /**
     * The whole response body is buffered into one ByteArray before returning, so large images are
     * held in memory at once.
     */
    override suspend fun load(url: String): ByteArray = artworkHttpClient.get(url).body()
}
