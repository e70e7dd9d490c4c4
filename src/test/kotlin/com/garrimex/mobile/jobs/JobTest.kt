package com.garrimex.mobile.jobs

import com.garrimex.mobile.testing.AppHarness
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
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

    /** Runs the app against the backend started with the data file [data]. */
    protected fun app(data: String, block: (AppHarness) -> Unit) = AppHarness("--data", data).use(block)

    /**
     * The seeded data (stubs/data.json) with [count] more items in its list [list]: copies of the item whose public_id
     * is [model], each with the fields [fields] gives for its number (1 to [count]). Returns the data file's path.
     */
    protected fun moreData(list: String, model: String, count: Int, fields: (Int) -> Map<String, String>): String {
        val seed = Json.parseToJsonElement(File("stubs/data.json").readText()).jsonObject
        val items = seed.getValue(list).jsonArray
        val copied = items.map { it.jsonObject }.first { it["public_id"] == JsonPrimitive(model) }
        val more = (1..count).map { n -> JsonObject(copied + fields(n).mapValues { JsonPrimitive(it.value) }) }
        return File("target/$list-data.json").apply { writeText(JsonObject(seed + (list to JsonArray(items + more))).toString()) }.path
    }

    /** Waits until the backend has answered [request] (a "METHOD path -> status" prefix). */
    protected fun AppHarness.waitForRequest(request: String) =
        waitFor(request) { requests().any { it.startsWith(request) } }

    /** A small real PNG image, as a person's photo library holds. */
    protected fun png(): ByteArray = java.io.ByteArrayOutputStream().also {
        android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888)
            .apply { eraseColor(android.graphics.Color.rgb(200, 120, 40)) }
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** Turns on push through the device switch and its consent dialog, and waits for this installation's registration. */
    protected fun AppHarness.enablePush() {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
            .grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        open("garrimex://profile")
        click("Notification preferences", exact = true)
        waitForText("Push notifications")
        toggle(-1)
        click("Enable", exact = true, last = true)
        waitFor("this installation's registration") {
            requests().any { it.matches(Regex("PUT $api/push-registrations/[^ ]+ -> 2.*")) }
        }
    }

    /**
     * Waits until Android's DownloadManager has been handed a file and the screen says the download started; returns
     * the first file's URL and name.
     */
    protected fun AppHarness.waitForDownload(): Pair<String, String> {
        val downloads = org.robolectric.Shadows.shadowOf(activity.getSystemService(android.app.DownloadManager::class.java))
        waitFor("a download handed to Android") { downloads.requestCount > 0 }
        waitForText("Download started.")
        val request = org.robolectric.Shadows.shadowOf(downloads.getRequest(0))
        return request.uri.toString() to request.title.toString()
    }

    protected fun AppHarness.assertRequested(request: String) =
        assertTrue(requests().toString(), requests().any { it.startsWith(request) })
}
