package com.garrimex.mobile.testing

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.garrimex.mobile.android.MainActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowContentResolver

/**
 * Runs the app the way Android starts it, under Robolectric: the replacement backend (stubs/) in a
 * process of its own on a free loopback port, the API base URL setting pointed at it, then
 * MainActivity with GarriMexApplication. Reads and drives the Compose screen through its semantics.
 */
class AppHarness(vararg backendArgs: String) : AutoCloseable {
    /** The API host that the app names, pointed at this machine by stubs/hosts; HTTPS on 443. */
    val baseUrl = "https://artist.example"

    /** The loopback address that stubs/hosts gives the API host: the backend listens there. */
    private val address = File("stubs/hosts").readLines()
        .map { it.substringBefore('#').trim().split(Regex("\\s+")) }
        .first { "artist.example" in it }[0]
    private val backend: Process = ProcessBuilder(
        File(System.getProperty("java.home"), "bin/java").path,
        "-cp", System.getProperty("java.class.path"),
        "stubs.StubServerKt", "--host", address, "--port", "443", "--http-port", "0", "--data", "stubs/data.json",
        *backendArgs,
    ).redirectErrorStream(true).redirectOutput(File("target/stub-backend.log")).start()
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    init {
        // A new installation: the device key store stand-in starts empty.
        stubs.android.AndroidKeyStoreStandIn.install()
        System.setProperty(BASE_URL_PROPERTY, baseUrl)
        val deadline = System.nanoTime() + 30_000_000_000
        // The first HTTPS call fixes the JVM's trust store: wait until the backend has written it.
        while (!File("stubs/run/stub-truststore.p12").isFile ||
            runCatching { backend("GET", "/__stub/health") }.isFailure) {
            check(System.nanoTime() < deadline && backend.isAlive) { "stub backend did not start" }
            Thread.sleep(100)
        }
    }

    /** Calls the replacement backend directly (its control routes, or a check of what the app wrote, with a [token]). */
    fun backend(method: String, path: String, body: String? = null, token: String? = null): String {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        return (if (connection.responseCode < 400) connection.inputStream else connection.errorStream)
            .bufferedReader().use { it.readText() }
    }

    /**
     * Starts MainActivity. Unless [motion] is asked for, the device's animator duration scale is 0 (the
     * reduce-motion setting), so that endless animations don't keep every frame busy under Robolectric.
     */
    fun launch(intent: android.content.Intent? = null, motion: Boolean = false): AppHarness {
        android.provider.Settings.Global.putFloat(
            org.robolectric.RuntimeEnvironment.getApplication().contentResolver,
            android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, if (motion) 1f else 0f,
        )
        // Frames come every 16 ms of the looper's clock, as on a device, so an endless animation can't keep a
        // single moment busy for ever.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        if (::controller.isInitialized) runCatching { controller.pause().stop().destroy() }
        controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        controller.setup()
        pump()
        return this
    }

    /** Moves from the welcome screen to the sign-in form (stays there when it is already shown). */
    fun signInPage() {
        waitFor("the sign-in screen") { texts().any { it == "Get Started" || it == "Log in" } }
        if ("Get Started" in texts()) click("Get Started", exact = true)
    }

    /** Signs in on the sign-in screen, as a person does, with the account that stubs/data.json seeds. */
    fun signIn(email: String = SEEDED_EMAIL, password: String = SEEDED_PASSWORD) {
        signInPage()
        type(0, email)
        type(1, password)
        click("Log in", exact = true)
    }

    /** Launches, signs in with the seeded account, accepts the newer terms and waits for home. */
    fun home(intent: android.content.Intent? = null): AppHarness {
        launch(intent)
        signIn()
        waitForText("Accept and continue")
        click("I have read and agree")
        click("Accept and continue", exact = true)
        waitForText("Available to withdraw")
        return this
    }

    /** The requests that the backend answered, as "METHOD path -> status" lines. */
    fun requests(): List<String> = File("target/stub-backend.log").readLines().filter { " -> " in it }

    /** Hands MainActivity a link, as Android does for a VIEW intent while it runs. */
    fun open(link: String) {
        controller.newIntent(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link)))
        pump()
    }

    /** Recreates the activity as a configuration change does (saved state handed over). */
    fun recreate(edit: (android.os.Bundle) -> Unit = {}) {
        val saved = android.os.Bundle()
        controller.saveInstanceState(saved).pause().stop().destroy()
        edit(saved)
        controller = Robolectric.buildActivity(MainActivity::class.java, activity.intent)
            .create(saved).start().restoreInstanceState(saved).postCreate(saved).resume().visible()
        pump()
    }

    /** Lets frames, main-thread work and the network calls on other threads run for [millis]. */
    fun pump(millis: Long = 300) {
        val end = System.nanoTime() + millis * 1_000_000
        do {
            // Compose's own loop that announces state changes runs on the first test's main thread dispatcher only:
            // announce them here, as a Compose test rule does.
            androidx.compose.runtime.snapshots.Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            // Robolectric draws no frames, where Compose measures and places new content: do it as a test rule does.
            composeRoots().filter { it.hasPendingMeasureOrLayout }.forEach { it.measureAndLayoutForTest() }
            Thread.sleep(4)
        } while (System.nanoTime() < end)
    }

    /** Pumps until [condition] holds, up to [timeoutMillis]; fails with the screen's texts. */
    fun waitFor(what: String, timeoutMillis: Long = 20_000, condition: () -> Boolean) {
        val end = System.nanoTime() + timeoutMillis * 1_000_000
        while (!runCatching(condition).getOrDefault(false)) {
            if (System.nanoTime() > end) throw AssertionError("Timed out waiting for $what; screen shows: ${texts()}")
            pump(100)
        }
    }

    fun waitForText(text: String, timeoutMillis: Long = 20_000) =
        waitFor("\"$text\"", timeoutMillis) { texts().any { text in it } }

    /** The Compose roots of every window: the activity's, then dialogs and popups above it. */
    private fun composeRoots(): List<ViewRootForTest> {
        fun find(view: View): ViewRootForTest? {
            if (view is ViewRootForTest) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
            return null
        }
        if (!::controller.isInitialized) return emptyList()
        val global = Class.forName("android.view.WindowManagerGlobal")
        val windows = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        return (listOf(activity.window.decorView) + windows.filterIsInstance<View>()).distinct().mapNotNull(::find)
    }

    fun nodes(): List<SemanticsNode> {
        val all = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { all += node; node.children.forEach(::walk) }
        composeRoots().forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return all
    }

    private fun SemanticsNode.labels(): List<String> =
        (config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            config.getOrNull(SemanticsProperties.EditableText)?.text.let(::listOfNotNull) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty())

    /** The texts and content descriptions on the screen, in tree order. */
    fun texts(): List<String> = nodes().flatMap { it.labels() }

    private fun node(text: String, exact: Boolean, last: Boolean = false): SemanticsNode {
        fun find() = nodes().filter { n -> n.labels().any { if (exact) it == text else text in it } }
            .let { if (last) it.lastOrNull() else it.firstOrNull() }
        // A person taps what has come up; a slower machine takes longer to show it.
        waitFor("\"$text\"") { find() != null }
        return find() ?: throw AssertionError("No \"$text\" on the screen: ${texts()}")
    }

    /** Clicks the nearest clickable node that holds [text] (the last one, in a dialog above, when asked). */
    fun click(text: String, exact: Boolean = false, last: Boolean = false) {
        var node: SemanticsNode? = node(text, exact, last)
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        checkNotNull(node) { "\"$text\" is not clickable" }
        // A tap on a disabled control does nothing, as on a device.
        if (SemanticsProperties.Disabled !in node.config) node.config[SemanticsActions.OnClick].action!!.invoke()
        pump()
    }

    /** Scrolls every scrollable list on the screen down by [pixels], as a swipe does. */
    fun scroll(pixels: Float = 3000f) {
        nodes().mapNotNull { it.config.getOrNull(SemanticsActions.ScrollBy)?.action }.forEach { it(0f, pixels) }
        pump()
    }

    /**
     * Draws with one finger across the node that holds [text]: down at the first point, through the others, up at
     * the last; points are fractions (x, y) of the node's box.
     */
    fun drag(text: String, vararg points: Pair<Float, Float>) {
        val target = node(text, exact = false)
        val top = generateSequence(target) { it.parent }.last()
        val root = composeRoots().first { it.semanticsOwner.unmergedRootSemanticsNode.id == top.id }
        val box = target.boundsInRoot
        val start = android.os.SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val event = MotionEvent.obtain(start, start + i * 16L, action, box.left + x * box.width, box.top + y * box.height, 0)
            (root as View).dispatchTouchEvent(event)
            event.recycle()
            pump(16)
        }
        pump()
    }

    /** Taps the n-th switch or checkbox on the screen (0-based; -1 for the last). */
    fun toggle(index: Int) {
        val toggles = nodes().filter {
            it.config.getOrNull(SemanticsProperties.ToggleableState) != null && it.config.getOrNull(SemanticsActions.OnClick) != null
        }
        check(index < toggles.size && toggles.isNotEmpty()) { "only ${toggles.size} switches: ${texts()}" }
        toggles[if (index < 0) toggles.size + index else index].config[SemanticsActions.OnClick].action!!.invoke()
        pump()
    }

    /** Types [value] into the n-th text field on the screen (0-based). */
    fun type(index: Int, value: String) {
        val fields = nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        check(index < fields.size) { "only ${fields.size} text fields: ${texts()}" }
        fields[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        pump(100)
    }

    /**
     * Answers the file picker that the app has just opened (OpenDocument or GetContent) with a file
     * [name] of type [mime]: a content:// Uri whose name, size, type and [bytes] the content resolver serves.
     */
    fun pickFile(name: String, mime: String, bytes: ByteArray) {
        waitFor("a file picker") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val picker = generateSequence { shadowOf(activity).nextStartedActivityForResult }.last().intent
        val uri = Uri.Builder().scheme("content").authority(PickedFiles.AUTHORITY).appendPath("${PickedFiles.files.size}")
            .appendPath(name).build()
        PickedFiles.files[uri] = Triple(name, mime, bytes.size.toLong())
        ShadowContentResolver.registerProviderInternal(PickedFiles.AUTHORITY, PickedFiles)
        shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { bytes.inputStream() }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
        pump()
    }

    /** The documents that [pickFile] handed over: display name, size and type, as a documents provider serves them. */
    private object PickedFiles : ContentProvider() {
        const val AUTHORITY = "com.garrimex.mobile.test.picked"
        val files = mutableMapOf<Uri, Triple<String, String, Long>>()
        override fun onCreate() = true
        override fun getType(uri: Uri) = files[uri]?.second
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? {
            val (name, _, size) = files[uri] ?: return null
            val columns = projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
            return MatrixCursor(columns).apply { addRow(columns.map { if (it == OpenableColumns.SIZE) size else name }) }
        }
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }

    /** Answers the platform date dialog that the app has just opened: sets the day and taps OK. */
    fun pickDate(date: java.time.LocalDate) {
        waitFor("a date dialog") { org.robolectric.shadows.ShadowDialog.getLatestDialog() is android.app.DatePickerDialog }
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.DatePickerDialog
        dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        pump()
    }

    /** Writes a PNG of the window and the texts on it; returns the two files. */
    fun capture(name: String, dir: File = File("target/screens")): Pair<File, File> {
        dir.mkdirs()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // Haze's blur has no software-canvas path under Robolectric: a screen with it leaves the picture blank.
        runCatching { view.draw(Canvas(bitmap)) }
        val png = File(dir, "$name.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val txt = File(dir, "$name.txt")
        txt.writeText(texts().joinToString("\n"))
        return png to txt
    }

    override fun close() {
        if (::controller.isInitialized) runCatching { controller.pause().stop().destroy() }
        backend.destroy()
        backend.waitFor()
        System.clearProperty(BASE_URL_PROPERTY)
    }

    companion object {
        const val BASE_URL_PROPERTY = "garrimex.apiBaseUrl"
        const val SEEDED_EMAIL = "nandar@example.com"
        const val SEEDED_PASSWORD = "GoldenHour-2026"
    }
}
