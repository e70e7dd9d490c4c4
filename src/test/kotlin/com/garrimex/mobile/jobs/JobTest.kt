package com.garrimex.mobile.jobs

import com.garrimex.mobile.testing.AppHarness
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * A job of ../shared/JOBS.md, run from the start of MainActivity against the replacement backend. Each job's
 * class runs in a process of its own (pom.xml), since Robolectric keeps one process's statics between tests.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class JobTest {
    protected val api = "/api/mobile/v1"

    protected fun app(block: (AppHarness) -> Unit) = AppHarness().use(block)

    /** Waits until the backend has answered [request] (a "METHOD path -> status" prefix). */
    protected fun AppHarness.waitForRequest(request: String) =
        waitFor(request) { requests().any { it.startsWith(request) } }

    /** A small real PNG image, as a person's photo library holds. */
    protected fun png(): ByteArray = java.io.ByteArrayOutputStream().also {
        android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888)
            .apply { eraseColor(android.graphics.Color.rgb(200, 120, 40)) }
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    protected fun AppHarness.assertRequested(request: String) =
        assertTrue(requests().toString(), requests().any { it.startsWith(request) })
}
