/*
 * Implements DistributionFileOperations on Android inside a composable, covering three steps:
 * picking an audio document, reading its metadata on a background thread, and streaming it to an
 * upload URL with an HTTP PUT. pick stores one PickerRequest and launches the system document
 * picker. The launcher's result starts a thread that calls toPickedAudio, which persists read
 * permission, reads the name and MIME type, and gets the size and MD5 from checksumBounded. put
 * reopens the stored Uri and copies it into the connection through copyBounded. cancel and
 * composition disposal share concurrent maps keyed by attempt id, and a generation counter drops
 * picker results that are no longer current.
 */
package com.garrimex.mobile.android

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.garrimex.mobile.feature.distribution.DistributionFileOperations
import com.garrimex.mobile.feature.distribution.DistributionFileResult
import com.garrimex.mobile.feature.distribution.DistributionUploadFailureKind
import com.garrimex.mobile.feature.distribution.DistributionUploadIntent
import com.garrimex.mobile.feature.distribution.PickedDistributionFile
import com.garrimex.mobile.feature.distribution.UploadPurpose
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Opens the document picker for audio and streams selected files to their upload URL. */
@Composable
fun rememberAndroidDistributionFileOperations(
    connectionFactory: HttpURLConnectionFactory = HttpURLConnectionFactory {
        // The default factory casts whatever URL.openConnection returns, so it expects http or
        // https upload URLs.
        it.openConnection() as HttpURLConnection
    },
): DistributionFileOperations {
    val context = LocalContext.current
    val mainHandler = remember { Handler(Looper.getMainLooper()) }
    // Holds the one outstanding pick. While it is non-null, new picks are refused, until the
    // result is delivered, the pick is cancelled or the composable is disposed.
    var pickerRequest by remember { mutableStateOf<PickerRequest?>(null) }
    // Incremented by each pick and on dispose. A background result is delivered only if its
    // request's generation still equals this value.
    var pickerGeneration by remember { mutableStateOf(0L) }
    // Attempt ids marked cancelled. The metadata thread and the copy loop check this set so that
    // errors caused by cancellation are reported as Cancelled rather than Failure.
    val cancelledAttempts = remember { ConcurrentHashMap.newKeySet<String>() }
    // These three maps let cancel, which may run on another thread, reach the live connection,
    // input stream or thread of an attempt.
    val activeConnections = remember { ConcurrentHashMap<String, HttpURLConnection>() }
    val activePickerInputs = remember { ConcurrentHashMap<String, InputStream>() }
    val activePickerThreads = remember { ConcurrentHashMap<String, Thread>() }
    // Runs on the main thread. If no request is pending, for example because it was cancelled
    // while the picker was open, the chosen Uri is ignored.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val request = pickerRequest ?: return@rememberLauncherForActivityResult
        // A null Uri means the user dismissed the picker without choosing a file.
        if (uri == null) {
            pickerRequest = null
            request.callback(DistributionFileResult.Cancelled)
        } else {
            request.onPreparing()
            // Hashing the whole file can be slow, so it runs off the main thread.
            thread(name = "distribution-audio-metadata") {
                // Registered so that cancel or dispose can interrupt this thread.
                activePickerThreads[request.attemptId] = Thread.currentThread()
                val result = runCatching {
                    context.contentResolver.toPickedAudio(
                        uri,
                        persistReadPermission = { permissionUri, flags ->
                            context.contentResolver.takePersistableUriPermission(permissionUri, flags)
                        },
                        openInputStream = { selected ->
                            context.contentResolver.openInputStream(selected)?.also { stream ->
                                activePickerInputs[request.attemptId] = stream
                                // Rechecked after the stream is registered. If cancel ran before
                                // the stream was in the map, it found nothing to close, so this
                                // thread closes the stream itself and aborts.
                                if (request.attemptId in cancelledAttempts) {
                                    activePickerInputs.remove(request.attemptId)
                                    stream.close()
                                    throw InterruptedException("Audio preparation cancelled")
                                }
                            }
                        },
                    )
                }.fold(
                    onSuccess = { DistributionFileResult.Success(it) },
                    onFailure = { error ->
                        if (request.attemptId in cancelledAttempts) DistributionFileResult.Cancelled
                        else DistributionFileResult.Failure(
                            kind = DistributionUploadFailureKind.PREPARE,
                            message = error.message
                                ?: "Could not read the selected audio file.",
                        )
                    },
                )
                // Unregistered before posting, so a later cancel no longer touches this closed
                // stream or finished thread.
                activePickerInputs.remove(request.attemptId)
                activePickerThreads.remove(request.attemptId)
                // The state is read on the main thread. The checks drop the result if cancel
                // cleared the request, a new pick replaced it, or dispose advanced the generation.
                mainHandler.post {
                    if (pickerRequest?.attemptId == request.attemptId &&
                        pickerRequest?.generation == request.generation &&
                        pickerGeneration == request.generation
                    ) {
                        pickerRequest = null
                        request.callback(result)
                    }
                    // The cancellation flag is cleared whether or not the result was delivered, so
                    // the same attempt id can be used again.
                    cancelledAttempts.remove(request.attemptId)
                }
            }
        }
    }
    // On leaving composition, every in-flight attempt is marked cancelled and its resources are
    // released. The generation bump makes any later main-thread post discard its result.
    DisposableEffect(Unit) {
        onDispose {
            pickerGeneration += 1
            // Includes a pending pick that has no thread yet, because the picker has not returned.
            val attempts = activeConnections.keys + activePickerThreads.keys +
                listOfNotNull(pickerRequest?.attemptId)
            attempts.forEach { attemptId ->
                cancelledAttempts += attemptId
                if (pickerRequest?.attemptId == attemptId) pickerRequest = null
                activePickerInputs.remove(attemptId)?.let { input ->
                    runCatching { input.close() }
                }
                activePickerThreads[attemptId]?.interrupt()
                activeConnections[attemptId]?.disconnect()
            }
            pickerRequest = null
        }
    }
    // The operations object is rebuilt only when one of these keys changes. The picker state is
    // read through its delegated state, so the object always sees the latest value.
    return remember(
        context,
        mainHandler,
        launcher,
        cancelledAttempts,
        activeConnections,
        activePickerInputs,
        activePickerThreads,
        connectionFactory,
    ) {
        object : DistributionFileOperations {
            override fun pick(
                attemptId: String,
                purpose: UploadPurpose,
                onPreparing: () -> Unit,
                callback: (DistributionFileResult) -> Unit,
            ) {
                // A second pick while one is pending fails at once and leaves the first request
                // untouched.
                if (pickerRequest != null) {
                    callback(
                        DistributionFileResult.Failure(
                            DistributionUploadFailureKind.PREPARE,
                            "Audio selection is already in progress.",
                        ),
                    )
                    return
                }
                // For example, generation 3 becomes 4, so a late result from a generation-3
                // request fails the checks in the posted block.
                pickerGeneration += 1
                pickerRequest = PickerRequest(
                    attemptId = attemptId,
                    generation = pickerGeneration,
                    onPreparing = onPreparing,
                    callback = callback,
                )
                // OpenDocument limits the picker to these MIME types.
                launcher.launch(
                    arrayOf(
                        "audio/mpeg",
                        "audio/wav",
                        "audio/x-wav",
                        "audio/flac",
                        "audio/mp4",
                        "audio/aac",
                        "audio/ogg",
                    ),
                )
            }

            /**
             * Runs on the IO dispatcher and returns Success, Failure with kind STORAGE, or
             * Cancelled.
             */
            override suspend fun put(
                attemptId: String,
                file: PickedDistributionFile,
                intent: DistributionUploadIntent,
                onProgress: (Float) -> Unit,
            ): DistributionFileResult = withContext(Dispatchers.IO) {
                val uri = Uri.parse(file.handle)
                val connection = connectionFactory.open(URL(intent.uploadUrl))
                // Registered before any network I/O. A disconnect from cancel then makes a blocked
                // write or read throw into the catch below.
                activeConnections[attemptId] = connection
                try {
                    connection.requestMethod = "PUT"
                    connection.doOutput = true
                    connection.connectTimeout = AUDIO_UPLOAD_CONNECT_TIMEOUT_MS
                    connection.readTimeout = AUDIO_UPLOAD_READ_TIMEOUT_MS
                    // The body must be exactly the byte count measured at pick time. copyBounded
                    // reports a mismatch as a failure.
                    connection.setFixedLengthStreamingMode(file.byteSize)
                    // Caller headers are applied first. Content-Type and Content-Length are added
                    // only when the caller did not supply them under any letter case.
                    intent.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                    if (intent.headers.keys.none { it.equals("Content-Type", ignoreCase = true) }) {
                        connection.setRequestProperty("Content-Type", file.contentType)
                    }
                    if (intent.headers.keys.none { it.equals("Content-Length", ignoreCase = true) }) {
                        connection.setRequestProperty("Content-Length", file.byteSize.toString())
                    }
                    // If the provider can no longer open the Uri, this returns a STORAGE failure.
                    val copyResult = context.contentResolver.openInputStream(uri)?.use { input ->
                        connection.outputStream.use { output ->
                            copyBounded(
                                input = input,
                                output = output,
                                expectedByteSize = file.byteSize,
                                isCancelled = { attemptId in cancelledAttempts },
                                onProgress = { fraction -> mainHandler.post { onProgress(fraction) } },
                            )
                        }
                    } ?: DistributionFileResult.Failure(
                        DistributionUploadFailureKind.STORAGE,
                        "The selected audio file is no longer available.",
                    )
                    // Cancelled or Failure returns without reading a response; the finally block
                    // still disconnects.
                    if (copyResult !is DistributionFileResult.Success) return@withContext copyResult
                    val code = connection.responseCode
                    if (code in 200..299) {
                        // Reads at most one byte of the response body and then closes it; the body
                        // content is not used.
                        connection.inputStream?.use { it.read(ByteArray(1)) }
                        DistributionFileResult.Success()
                    } else {
                        connection.errorStream?.use { it.read(ByteArray(1)) }
                        DistributionFileResult.Failure(
                            DistributionUploadFailureKind.STORAGE,
                            "Audio storage upload returned HTTP $code.",
                        )
                    }
                } catch (error: Exception) {
                    // After cancel, the resulting exception, such as an IOException from
                    // disconnect, is reported as Cancelled.
                    if (attemptId in cancelledAttempts) DistributionFileResult.Cancelled
                    else DistributionFileResult.Failure(
                        kind = DistributionUploadFailureKind.STORAGE,
                        message = error.message ?: "Audio storage upload failed.",
                    )
                } finally {
                    cancelledAttempts.remove(attemptId)
                    // The two-argument remove unregisters only this connection, so a newer put
                    // under the same id stays registered.
                    activeConnections.remove(attemptId, connection)
                    connection.disconnect()
                }
            }

            /**
             * Works on whichever phase the attempt is in: a pending picker, the metadata thread,
             * or an upload.
             */
            override fun cancel(attemptId: String) {
                cancelledAttempts += attemptId
                // Clearing the request makes a picker result that arrives later ignored.
                if (pickerRequest?.attemptId == attemptId) pickerRequest = null
                activePickerInputs.remove(attemptId)?.let { input ->
                    runCatching { input.close() }
                }
                activePickerThreads[attemptId]?.interrupt()
                activeConnections[attemptId]?.disconnect()
            }
        }
    }
}

private data class PickerRequest(
    val attemptId: String,
    val generation: Long,
    val onPreparing: () -> Unit,
    val callback: (DistributionFileResult) -> Unit,
)

/**
 * Connect timeout of 20 s and read timeout of 30 s. Each stream call allocates its own 8 MiB
 * buffer.
 */
internal const val AUDIO_UPLOAD_CONNECT_TIMEOUT_MS = 20_000
internal const val AUDIO_UPLOAD_READ_TIMEOUT_MS = 30_000
internal const val AUDIO_STREAM_BUFFER_BYTES = 8 * 1024 * 1024

/**
 * Hashes the stream to its end. The returned size is the number of bytes actually read, not a size
 * reported by the provider. A read that returns zero is retried.
 */
internal fun checksumBounded(input: InputStream): AudioChecksum {
    val digest = MessageDigest.getInstance("MD5")
    val buffer = ByteArray(AUDIO_STREAM_BUFFER_BYTES)
    var total = 0L
    while (true) {
        val read = input.read(buffer)
        if (read < 0) break
        if (read == 0) continue
        digest.update(buffer, 0, read)
        total += read.toLong()
    }
    // NO_WRAP keeps the Base64 digest on a single line.
    return AudioChecksum(
        byteSize = total,
        checksumBase64 = Base64.encodeToString(digest.digest(), Base64.NO_WRAP),
    )
}

/**
 * Copies input to output until end of stream, stopping early with Cancelled.
 */
internal fun copyBounded(
    input: InputStream,
    output: OutputStream,
    expectedByteSize: Long,
    isCancelled: () -> Boolean,
    onProgress: (Float) -> Unit,
): DistributionFileResult {
    val buffer = ByteArray(AUDIO_STREAM_BUFFER_BYTES)
    var total = 0L
    while (true) {
        // Checked before each read, so cancellation takes effect within one buffer of data.
        if (isCancelled()) return DistributionFileResult.Cancelled
        val read = input.read(buffer)
        if (read < 0) break
        if (read == 0) continue
        output.write(buffer, 0, read)
        total += read.toLong()
        // For example, 3 MiB read of an expected 12 MiB reports 0.25. The clamp keeps the value at
        // most 1 if the file grew. An empty input never calls onProgress.
        onProgress((total.toDouble() / expectedByteSize.toDouble()).toFloat().coerceIn(0f, 1f))
    }
    // A byte count different from the one measured at pick time means the file changed, and this
    // is reported as a STORAGE failure.
    return if (total != expectedByteSize) {
        DistributionFileResult.Failure(
            DistributionUploadFailureKind.STORAGE,
            "The selected audio changed before it finished uploading.",
        )
    } else DistributionFileResult.Success()
}

/** Converts a user-selected document Uri into upload metadata with its size and MD5 checksum. */
fun ContentResolver.toPickedAudio(uri: Uri): PickedDistributionFile =
    toPickedAudio(uri) { permissionUri, flags ->
        takePersistableUriPermission(permissionUri, flags)
    }

/**
 * Uses the resolver's own openInputStream.
 */
fun ContentResolver.toPickedAudio(
    uri: Uri,
    persistReadPermission: (Uri, Int) -> Unit,
): PickedDistributionFile = toPickedAudio(uri, persistReadPermission) { selected -> openInputStream(selected) }

/**
 * Permission is persisted first so the Uri stays readable for the later put. Any exception thrown
 * here reaches the caller; on the picker thread it becomes a PREPARE failure.
 */
fun ContentResolver.toPickedAudio(
    uri: Uri,
    persistReadPermission: (Uri, Int) -> Unit,
    openInputStream: (Uri) -> InputStream?,
): PickedDistributionFile {
    persistReadPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // Falls back to "audio" when the provider returns no display name.
    val name = queryDisplayName(uri) ?: "audio"
    // A file without a MIME type is rejected, because put sends this type as the default
    // Content-Type.
    val contentType = getType(uri)
        ?: throw IllegalArgumentException("The selected audio file does not declare a MIME type.")
    // use closes the stream after hashing. A null stream is raised as an IllegalStateException.
    val checksum = openInputStream(uri)?.use(::checksumBounded)
        ?: throw IllegalStateException("The selected audio file is no longer available.")
    // The handle is the Uri string, which put parses back with Uri.parse.
    return PickedDistributionFile(
        handle = uri.toString(),
        displayName = name,
        contentType = contentType,
        byteSize = checksum.byteSize,
        checksumBase64 = checksum.checksumBase64,
    )
}

/**
 * Queries only the display-name column. It returns null when the cursor is null or has no rows.
 */
private fun ContentResolver.queryDisplayName(uri: Uri): String? =
    query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
            // getColumnIndexOrThrow throws if the provider leaves out the requested column.
            cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
        } else {
            null
        }
    }
