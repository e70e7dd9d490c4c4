/*
 * Lets the user pick PNG or JPEG cover art, decodes bounded previews, crops and re-encodes the
 * image for export, and PUTs the bytes to storage. requestPicker stores a single pending callback
 * and launches the document picker. The picker result handler clears that callback, persists read
 * permission and decodes a preview on a worker thread. prepareExport and upload each run on their
 * own thread and report progress 0.1, 0.35, 0.5 and 0.9. Each callback is posted through a
 * main-looper Handler, so callers receive results on the main thread.
 */
package com.garrimex.mobile.android

import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import com.garrimex.mobile.feature.distribution.CoverCropExportRequest
import com.garrimex.mobile.feature.distribution.CoverCropOperations
import com.garrimex.mobile.feature.distribution.CoverCropPickedArtwork
import com.garrimex.mobile.feature.distribution.CoverCropPreparedUpload
import com.garrimex.mobile.feature.distribution.DistributionUploadFailureKind
import com.garrimex.mobile.feature.distribution.DistributionUploadIntent
import com.garrimex.mobile.feature.distribution.DistributionUploadOperationException
import com.garrimex.mobile.feature.distribution.boundedImageSampleSize
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlin.concurrent.thread
import kotlin.math.min

/**
 * Longest-edge bound passed to decodeBoundedBitmap for export decodes; the preview bound below is
 * half of it.
 */
private const val COVER_EXPORT_MAX_EDGE_PX = 2_048
private const val COVER_PREVIEW_MAX_EDGE_PX = 1_024

/**
 * Passes the edge bound into the shared sample-size rule, which decodeBoundedBitmap applies on its
 * second decode pass.
 */
internal fun coverDecodeSampleSize(width: Int, height: Int, maxEdgePx: Int): Int =
    boundedImageSampleSize(width, height, maxEdgePx)

/**
 * Failures from either step come back as a failed Result with a PREPARE
 * DistributionUploadOperationException. The original message is kept, or a fixed text is used when
 * the message is null.
 */
internal fun preparePickedArtwork(
    assetUri: String,
    persistReadPermission: () -> Unit,
    decodePreview: () -> ImageBitmap,
): Result<CoverCropPickedArtwork> = runCatching {
    // Permission is persisted before decoding, so a permission failure skips the decode entirely.
    persistReadPermission()
    CoverCropPickedArtwork(assetUri = assetUri, preview = decodePreview())
}.recoverCatching { error ->
    throw DistributionUploadOperationException(
        DistributionUploadFailureKind.PREPARE,
        error.message ?: "Could not decode the selected artwork.",
    )
}

@Composable
fun rememberAndroidCoverCropOperations(): CoverCropOperations {
    val context = LocalContext.current
    val mainHandler = remember { Handler(Looper.getMainLooper()) }
    // Holds one callback at a time; a second requestPicker before the picker returns replaces the
    // first, and the first is never called.
    val pendingCallback = remember { mutableStateOf<((Result<CoverCropPickedArtwork?>) -> Unit)?>(null) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        val callback = pendingCallback.value
        // Cleared before dispatch, so a picker result that arrives with no pending request is
        // dropped by the check below.
        pendingCallback.value = null
        if (callback == null) return@rememberLauncherForActivityResult
        // A cancelled picker reports success without artwork.
        if (uri == null) {
            callback(Result.success(null))
            return@rememberLauncherForActivityResult
        }
        // Permission and decode work runs off the main thread, and the result is posted back
        // through mainHandler.
        thread(name = "cover-crop-preview") {
            val result = preparePickedArtwork(
                assetUri = uri.toString(),
                persistReadPermission = {
                    context.contentResolver.takePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION,
                    )
                },
                decodePreview = { decodeBoundedCoverPreview(context.contentResolver, uri) },
            )
            mainHandler.post { callback(result) }
        }
    }
    // Keyed on context, handler and launcher, so the operations object is rebuilt whenever any of
    // them changes.
    return remember(context, mainHandler, launcher) {
        object : CoverCropOperations {
            override fun requestPicker(onResult: (Result<CoverCropPickedArtwork?>) -> Unit) {
                pendingCallback.value = onResult
                launcher.launch(arrayOf("image/png", "image/jpeg"))
            }

            /**
             * Restores a preview from a stored URI without taking permission again, and decode
             * errors are returned unwrapped.
             */
            override fun decodePreview(assetUri: String, onResult: (Result<ImageBitmap>) -> Unit) {
                thread(name = "cover-crop-restore-preview") {
                    val result = runCatching {
                        val uri = Uri.parse(assetUri)
                        decodeBoundedCoverPreview(context.contentResolver, uri)
                    }
                    mainHandler.post { onResult(result) }
                }
            }

            override fun prepareExport(
                request: CoverCropExportRequest,
                onProgress: (Float) -> Unit,
                onResult: (Result<CoverCropPreparedUpload>) -> Unit,
            ) {
                thread(name = "cover-crop-prepare") {
                    val result = runCatching {
                        // Posted before any work begins, so the first progress update reaches the
                        // UI while decoding is still running.
                        mainHandler.post { onProgress(0.1f) }
                        val uri = Uri.parse(request.assetUri)
                        // A null or unsupported MIME type falls back to JPEG. For example, an
                        // image/webp source is re-encoded as JPEG and labelled image/jpeg.
                        val contentType = context.contentResolver.getType(uri)
                            ?.takeIf { it == "image/jpeg" || it == "image/png" }
                            ?: "image/jpeg"
                        val bitmap = decodeBoundedBitmap(
                            contentResolver = context.contentResolver,
                            uri = uri,
                            maxEdgePx = COVER_EXPORT_MAX_EDGE_PX,
                        )
                        val bytes = cropAndEncode(bitmap, contentType, request)
                        // The 16-byte MD5 digest becomes a 24-character Base64 string; NO_WRAP
                        // keeps it free of line breaks.
                        val digestBytes = MessageDigest.getInstance("MD5").digest(bytes)
                        CoverCropPreparedUpload(
                            bytes = bytes,
                            byteSize = bytes.size.toLong(),
                            checksum = Base64.encodeToString(digestBytes, Base64.NO_WRAP),
                            contentType = contentType,
                        )
                    }.recoverCatching { error ->
                        throw DistributionUploadOperationException(
                            DistributionUploadFailureKind.PREPARE,
                            error.message ?: "Could not prepare the selected artwork.",
                        )
                    }
                    // Progress moves to 0.35 only on success and always before onResult, so a
                    // failure leaves the last value at 0.1.
                    mainHandler.post {
                        if (result.isSuccess) {
                            onProgress(0.35f)
                        }
                        onResult(result)
                    }
                }
            }

            override fun upload(
                prepared: CoverCropPreparedUpload,
                intent: DistributionUploadIntent,
                onProgress: (Float) -> Unit,
                onResult: (Result<Unit>) -> Unit,
            ) {
                thread(name = "cover-crop-upload") {
                    val result = runCatching {
                        mainHandler.post { onProgress(0.5f) }
                        val connection = URL(intent.uploadUrl).openConnection() as HttpURLConnection
                        // The finally block disconnects even when writing the body or reading the
                        // status throws. Reading responseCode is what sends the request and waits
                        // for the reply.
                        val status = try {
                            connection.requestMethod = "PUT"
                            connection.doOutput = true
                            // Caller headers are applied first; the Content-Type set next replaces
                            // any value of the same name from intent.headers.
                            intent.headers.forEach { (name, value) ->
                                connection.setRequestProperty(name, value)
                            }
                            connection.setRequestProperty("Content-Type", prepared.contentType)
                            connection.outputStream.use { it.write(prepared.bytes) }
                            connection.responseCode
                        } finally {
                            connection.disconnect()
                        }
                        // Any non-2xx status becomes an error. For example, 403 yields "Artwork
                        // storage upload returned HTTP 403.", which is then wrapped as a STORAGE
                        // failure.
                        if (status !in 200..299) {
                            error("Artwork storage upload returned HTTP $status.")
                        }
                    }.recoverCatching { error ->
                        throw DistributionUploadOperationException(
                            DistributionUploadFailureKind.STORAGE,
                            error.message ?: "Artwork storage upload failed.",
                        )
                    }
                    mainHandler.post {
                        if (result.isSuccess) onProgress(0.9f)
                        onResult(result)
                    }
                }
            }
        }
    }
}

private fun decodeBoundedCoverPreview(
    contentResolver: ContentResolver,
    uri: Uri,
): ImageBitmap =
    decodeBoundedBitmap(
        contentResolver = contentResolver,
        uri = uri,
        maxEdgePx = COVER_PREVIEW_MAX_EDGE_PX,
    ).asImageBitmap()

private fun decodeBoundedBitmap(
    contentResolver: ContentResolver,
    uri: Uri,
    maxEdgePx: Int,
): Bitmap {
    // The first pass reads only the dimensions, so no pixel memory is allocated before the sample
    // size is known.
    val bounds = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
    }
    // If the stream cannot be opened, the bounds stay at zero and the check below reports the
    // image as undecodable.
    contentResolver.openInputStream(uri)?.use { input ->
        BitmapFactory.decodeStream(input, null, bounds)
    }
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
        error("Selected artwork is not a decodable image.")
    }
    // A fresh stream is opened because the bounds pass consumed the first one. A null stream or a
    // null bitmap both end in the "no longer available" error.
    return contentResolver.openInputStream(uri)?.use { input ->
        BitmapFactory.decodeStream(
            input,
            null,
            BitmapFactory.Options().apply {
                inSampleSize = coverDecodeSampleSize(bounds.outWidth, bounds.outHeight, maxEdgePx)
            },
        )
    } ?: error("Selected artwork is no longer available.")
}

private fun cropAndEncode(
    sourceBitmap: Bitmap,
    contentType: String,
    request: CoverCropExportRequest,
): ByteArray {
    // The rotation applies filtering; with zero degrees the source bitmap is used as it is.
    val rotated =
        if (request.rotationDegrees == 0) {
            sourceBitmap
        } else {
            Bitmap.createBitmap(
                sourceBitmap,
                0,
                0,
                sourceBitmap.width,
                sourceBitmap.height,
                Matrix().apply { postRotate(request.rotationDegrees.toFloat()) },
                true,
            )
        }
    // The square side is the shorter edge divided by a zoom of at least 1. For example, a
    // 2048x1536 image at scale 2 gives 768.
    val cropSize =
        (min(rotated.width, rotated.height) / request.scale.coerceAtLeast(1f))
            .toInt()
            .coerceAtLeast(1)
    // Center fractions are clamped to 0..1 before being converted to pixels.
    val centerX = (rotated.width * request.centerX.coerceIn(0f, 1f)).toInt()
    val centerY = (rotated.height * request.centerY.coerceIn(0f, 1f)).toInt()
    // The crop is shifted back inside the bitmap. With width 2048, cropSize 768 and centerX 0.95,
    // the center is 1945 and left would be 1561, but it is clamped to 1280.
    val left = (centerX - (cropSize / 2)).coerceIn(0, (rotated.width - cropSize).coerceAtLeast(0))
    val top = (centerY - (cropSize / 2)).coerceIn(0, (rotated.height - cropSize).coerceAtLeast(0))
    val cropped = Bitmap.createBitmap(
        rotated,
        left,
        top,
        cropSize.coerceAtMost(rotated.width),
        cropSize.coerceAtMost(rotated.height),
    )
    // The bitmap is compressed into memory at quality 92; PNG is lossless and ignores the quality
    // value.
    return ByteArrayOutputStream().use { stream ->
        cropped.compress(
            if (contentType == "image/png") {
                Bitmap.CompressFormat.PNG
            } else {
                Bitmap.CompressFormat.JPEG
            },
            92,
            stream,
        )
        stream.toByteArray()
    }
}
