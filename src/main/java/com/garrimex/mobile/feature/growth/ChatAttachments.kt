/*
 * Supplies a default attachment picker that fails unless a real one is provided, and checks
 * whether an upload grant matches a thread and file before use.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.garrimex.mobile.core.config.PublicOrigins
import io.ktor.http.Url
import kotlin.time.Duration
import kotlin.time.Instant

/**
 * Composables read the picker from here; without a provided picker, pick() throws.
 */
val LocalSupportAttachmentPicker: ProvidableCompositionLocal<SupportAttachmentPicker> =
    staticCompositionLocalOf<SupportAttachmentPicker> {
        object : SupportAttachmentPicker {
            override suspend fun pick(): ChatAttachmentUpload? {
                throw IllegalStateException("File selection is unavailable on this device.")
            }
        }
    }

internal fun ChatAttachmentGrant.isValidFor(
    thread: String,
    file: ChatAttachment,
    now: kotlin.time.Instant,
): Boolean = runCatching {
    val uploadUrl = Url(url)
    val expiry = Instant.parse(expiresAt)
    threadId == thread &&
        id == file.id &&
        purpose == "support_attachment" &&
        filename == file.filename &&
        filename.isNotBlank() &&
        filename.length <= 128 &&
        '/' !in filename &&
        '\\' !in filename &&
        expiry > now &&
        expiry - now <= Duration.parse("6m") &&
        uploadUrl.protocol.name == "https" &&
        uploadUrl.user == null &&
        uploadUrl.password == null &&
        !PublicOrigins.hasExplicitPort(url) &&
        uploadUrl.encodedPath.startsWith("/support-attachments/") &&
        uploadUrl.encodedPath.removePrefix("/support-attachments/")
            .let { it.isNotBlank() && '/' !in it } &&
        uploadUrl.parameters.isEmpty() &&
        uploadUrl.fragment.isEmpty()
}.getOrDefault(false)
