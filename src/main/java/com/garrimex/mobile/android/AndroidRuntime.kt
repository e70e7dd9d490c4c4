/*
 * Bundles the app graph with the Android-specific services built for one application, and shuts
 * them all down together.
 */
package com.garrimex.mobile.android

import com.garrimex.mobile.app.AppGraph
import com.garrimex.mobile.core.platform.MotionPreferences
import com.garrimex.mobile.feature.companion.ArtworkLoader
import com.garrimex.mobile.feature.companion.HttpArtworkLoader

internal class AndroidRuntime(
    public val graph: AppGraph,
    public val motionPreferences: MotionPreferences,
    public val googleSignInProvider: AndroidGoogleSignInProvider? = null,
    public val artworkLoader: ArtworkLoader = HttpArtworkLoader,
    public val pushManager: AndroidPushManager? = null,
) {
    private var closed = false

    /**
     * Runs only once, because later calls return early. Shutdown order is the push manager, then
     * the graph, then motion preferences.
     */
    public fun close() {
        if (closed) {
            return
        }

        closed = true
        pushManager?.close()
        graph.close()
        motionPreferences.close()
    }
}
