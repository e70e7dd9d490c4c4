/*
 * Checks that a loaded attachment preview is a small PNG and shows it as a 40dp rounded thumbnail,
 * with a short text label when no image is available. ChatAttachmentThumbnail starts a load keyed
 * on thread, attachment id and loader. The result goes through bytesFor before it is decoded. Any
 * failure other than cancellation sets a flag that changes the label.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import java.util.concurrent.CancellationException

import kotlin.io.encoding.Base64

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

import org.jetbrains.compose.resources.decodeToImageBitmap

internal fun ChatAttachmentPreview.bytesFor(thread: String, attachment: String): ByteArray {
    // 174_764 is the Base64 length of 131_072 bytes (43_691 four-character groups), so oversized
    // data is rejected before decoding.
    require(id == attachment && threadId == thread && contentType == "image/png" && dataBase64.length <= 174_764)
    val bytes = Base64.Default.decode(dataBase64)
    // The 24-byte minimum covers offsets 16 to 23, so both dimensionAt reads stay within the
    // array.
    require(bytes.size in 24..131_072)
    // PNG signature, followed by the IHDR width and height
    require(bytes.take(8) == listOf(137, 80, 78, 71, 13, 10, 26, 10).map { it.toByte() })
    // Width and height must each be between 1 and 80 pixels.
    require(bytes.dimensionAt(16) in 1..80 && bytes.dimensionAt(20) in 1..80)
    return bytes
}

// Reads a big-endian unsigned 32-bit value.
private fun ByteArray.dimensionAt(offset: Int): Long = (0..3).fold(0L) { acc, index -> acc * 256 + this[offset + index].toInt().and(255) }

@Composable
fun ChatAttachmentThumbnail(thread: String, file: ChatAttachment, loader: (suspend (String, String) -> ChatAttachmentPreview)?) {
    val id = file.id
    // Keyed like the effect, so a new attachment or loader starts with fresh state.
    val image = remember(id, thread, loader) { mutableStateOf<ImageBitmap?>(null) }
    val failed = remember(id, thread, loader) { mutableStateOf(false) }
    LaunchedEffect(thread, file.id, loader) {
        image.value = null; failed.value = false
        if (loader == null || !file.contentType.startsWith("image/")) return@LaunchedEffect
        // runCatching also catches cancellation, so onFailure rethrows it. A failed require only
        // marks the thumbnail as failed.
        runCatching {
            val preview = loader(thread, file.id)
            // Checked after each suspending or heavy step, so a cancelled effect never writes a
            // stale image.
            currentCoroutineContext().ensureActive()
            val decoded = preview.bytesFor(thread, file.id).decodeToImageBitmap()
            currentCoroutineContext().ensureActive()
            image.value = decoded
        }
            .onFailure { if (it is CancellationException) throw it; failed.value = true }
    }
    Surface(modifier = Modifier.size(40.dp), shape = RoundedCornerShape(8.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
        image.value?.let { Image(it, "${file.filename} preview", Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
            ?: Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // "PDF" is checked before failure. "…" covers loading, and any case where nothing
                // was attempted.
                Text(if (file.contentType == "application/pdf") "PDF" else if (failed.value) "Image" else "…", style = MaterialTheme.typography.labelSmall)
            }
    }
}
