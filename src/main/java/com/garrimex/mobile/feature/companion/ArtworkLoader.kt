/*
 * Fetches raw artwork bytes for a URL as a suspending call; the nullable result lets an
 * implementation return no bytes.
 */
package com.garrimex.mobile.feature.companion

interface ArtworkLoader {
    suspend fun load(url: String): ByteArray?
}
