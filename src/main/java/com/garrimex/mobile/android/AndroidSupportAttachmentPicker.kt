/*
 * Turns a suspending attachment pick into a use of the Android document picker from Compose. pick
 * stores its continuation in shared remembered state and opens the picker for JPEG, PNG or PDF.
 * The result callback takes and clears that continuation, then reads the chosen document on the IO
 * dispatcher into a name, MIME type and Base64 payload. Only one pick may be pending at a time,
 * and leaving composition cancels any pick still waiting.
 */
package com.garrimex.mobile.android

import android.provider.OpenableColumns
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.garrimex.mobile.feature.growth.ChatAttachmentUpload
import com.garrimex.mobile.feature.growth.SupportAttachmentPicker
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

@Composable
internal fun rememberAndroidSupportAttachmentPicker(): SupportAttachmentPicker {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the caller waiting in pick, and null means no pick is in flight; the callback clears
    // it before doing any work so a late result cannot resume the same caller twice.
    val pending = remember { mutableStateOf<CancellableContinuation<ChatAttachmentUpload?>?>(null) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val continuation = pending.value
        pending.value = null
        // A pick that was cancelled or already disposed has nothing left to resume, so the result
        // is dropped.
        if (continuation == null || !continuation.isActive) return@rememberLauncherForActivityResult
        // A null uri means the user dismissed the picker, which pick reports as null rather than
        // as an error.
        if (uri == null) {
            continuation.resume(null)
            return@rememberLauncherForActivityResult
        }
        scope.launch {
            // Any thrown error or failed require inside becomes a failure, which is rethrown to
            // the caller suspended in pick.
            runCatching {
                withContext(Dispatchers.IO) {
                    val name = context.contentResolver.query(
                        uri,
                        arrayOf(OpenableColumns.DISPLAY_NAME),
                        null,
                        null,
                        null
                    )?.use { cursor ->
                        if (cursor.moveToFirst()) cursor.getString(0) else null
                    } ?: error("Missing filename")
                    val type = context.contentResolver.getType(uri) ?: error("Missing file type")
                    require(type in setOf("image/jpeg", "image/png", "application/pdf"))
                    val output = ByteArrayOutputStream()
                    context.contentResolver.openInputStream(uri)?.use { input ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        // The running total is checked before each write, so a file one byte over
                        // 5,242,880 fails on the chunk that crosses the limit instead of being
                        // buffered whole.
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            // Attachments are limited to 5 MiB.
                            require(output.size() + read <= 5 * 1024 * 1024)
                            output.write(buffer, 0, read)
                        }
                    } ?: error("Unreadable file")
                    // The display name must be non-empty content, short, and free of path separators.
                    require(output.size() > 0 && name.length <= 128 && '/' !in name && '\\' !in name)
                    ChatAttachmentUpload(name, type, Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP))
                }
            }.onSuccess {
                if (continuation.isActive) continuation.resume(it)
            }.onFailure {
                if (continuation.isActive) continuation.resumeWithException(it)
            }
        }
    }
    DisposableEffect(Unit) {
        onDispose {
            pending.value?.cancel()
            pending.value = null
        }
    }
    return remember(launcher) {
        object : SupportAttachmentPicker {
            override suspend fun pick(): ChatAttachmentUpload? = suspendCancellableCoroutine { continuation ->
                check(pending.value == null)
                pending.value = continuation
                // The slot is cleared only if it still holds this continuation, so cancelling a
                // stale pick cannot wipe a newer one.
                continuation.invokeOnCancellation { if (pending.value === continuation) pending.value = null }
                launcher.launch(arrayOf("image/jpeg", "image/png", "application/pdf"))
            }
        }
    }
}
