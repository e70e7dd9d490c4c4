/*
 * Implements the core platform action interface on Android by turning each request into an Intent,
 * a clipboard write or a DownloadManager enqueue, and returns a Success or Failure message instead
 * of letting runtime exceptions escape. Only the three constructor lambdas touch the system, so
 * each action builds its request, calls one lambda, and maps the caught exception type to a
 * user-facing message; shareTo reuses share as its fallback.
 */
package com.garrimex.mobile.android

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.garrimex.mobile.core.platform.PlatformActionExecutor
import com.garrimex.mobile.core.platform.PlatformActionResult
import com.garrimex.mobile.core.platform.ShareDestination

/**
 * The defaults call the real Context services; the clipboard and download defaults throw
 * IllegalArgumentException when getSystemService returns null, so a missing service goes through
 * the same catch blocks as other failures.
 */
internal class AndroidPlatformActions(
    private val context: Context,
    private val startActivity: (Intent) -> Unit = { context.startActivity(it) },
    private val clipboardWriter: (ClipData) -> Unit = { clip ->
        val manager = context.getSystemService(ClipboardManager::class.java)
            ?: throw IllegalArgumentException("Clipboard is unavailable.")
        manager.setPrimaryClip(clip)
    },
    private val downloadStarter: (String, String) -> Unit = { url, suggestedName ->
        val manager = context.getSystemService(DownloadManager::class.java)
            ?: throw IllegalArgumentException("Downloads are unavailable.")
        manager.enqueue(
            DownloadManager.Request(Uri.parse(url))
                .setTitle(suggestedName)
                .setDescription("Downloading $suggestedName")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(
                    context,
                    Environment.DIRECTORY_DOWNLOADS,
                    suggestedName,
                ),
        )
    },
) : PlatformActionExecutor {
    override fun emailSupport(email: String): PlatformActionResult =
        contact(Intent.ACTION_SENDTO, "mailto", email, "No email app is available.")

    override fun dialSupport(phone: String): PlatformActionResult =
        contact(Intent.ACTION_DIAL, "tel", phone, "No phone app is available.")

    // The value becomes the scheme-specific part, so ("tel", value) yields tel:value. Every
    // RuntimeException, including ActivityNotFoundException, becomes the caller's unavailable
    // message.
    private fun contact(action: String, scheme: String, value: String, unavailable: String): PlatformActionResult =
        try {
            val intent = Intent(action, Uri.fromParts(scheme, value, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            PlatformActionResult.Success("Opening app.")
        } catch (error: RuntimeException) {
            failure(unavailable)
        }

    // SecurityException and IllegalArgumentException are subclasses of RuntimeException, so they
    // must stay above the last catch or they would never be reached.
    override fun copy(text: String, label: String): PlatformActionResult =
        try {
            clipboardWriter(ClipData.newPlainText(label, text))
            PlatformActionResult.Success("Copied to clipboard.")
        } catch (error: SecurityException) {
            failure("Clipboard access is unavailable on this device.")
        } catch (error: IllegalArgumentException) {
            failure("The text could not be copied.")
        } catch (error: RuntimeException) {
            failure("Clipboard access is unavailable on this device.")
        }

    override fun share(text: String, title: String): PlatformActionResult =
        try {
            val intent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text)
            // FLAG_ACTIVITY_NEW_TASK goes on the chooser because that is the Intent actually
            // started; the inner send intent only carries the text and MIME type.
            val chooser = Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(chooser)
            PlatformActionResult.Success("Share options opened.")
        } catch (error: ActivityNotFoundException) {
            failure("No compatible app is available to share this.")
        } catch (error: SecurityException) {
            failure("Sharing is unavailable on this device.")
        } catch (error: IllegalArgumentException) {
            failure("Sharing could not be opened.")
        } catch (error: RuntimeException) {
            failure("Sharing is unavailable on this device.")
        }

    override fun shareTo(
        destination: ShareDestination,
        url: String,
        title: String,
    ): PlatformActionResult {
        // Only four destinations name a target app; TikTok and More go to the generic chooser
        // through share, and any new destination needs its own arm to keep this when exhaustive.
        val packageName = when (destination) {
            ShareDestination.Facebook -> "com.facebook.katana"
            ShareDestination.Messenger -> "com.facebook.orca"
            ShareDestination.Viber -> "com.viber.voip"
            ShareDestination.Telegram -> "org.telegram.messenger"
            ShareDestination.TikTok, ShareDestination.More -> null
        }
        if (packageName == null) return share(url, title)
        return try {
            // setPackage sends the text straight to that app with no chooser; if the app is not
            // installed, startActivity throws ActivityNotFoundException.
            val intent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, url)
                .setPackage(packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            PlatformActionResult.Success("Share options opened.")
        } catch (error: RuntimeException) {
            // If the targeted app cannot take the handoff, fall back to the generic share sheet.
            share(url, title)
        }
    }

    override fun openHttps(url: String): PlatformActionResult =
        try {
            // CATEGORY_BROWSABLE limits matches to activities that accept being opened from a
            // link; Uri.parse does not reject malformed text, so failures come from startActivity.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            PlatformActionResult.Success("Opening link.")
        } catch (error: ActivityNotFoundException) {
            failure("No app is available to open this link.")
        } catch (error: SecurityException) {
            failure("This link cannot be opened on this device.")
        } catch (error: IllegalArgumentException) {
            failure("This link is invalid.")
        } catch (error: RuntimeException) {
            failure("This link cannot be opened on this device.")
        }

    override fun openDownloadedFile(
        url: String,
        suggestedName: String,
    ): PlatformActionResult =
        try {
            // Success means the request was enqueued, not that the file finished downloading or
            // was opened; the default starter saves under suggestedName in the app's external
            // Downloads directory and notifies on completion.
            downloadStarter(url, suggestedName)
            PlatformActionResult.Success("Download started.")
        } catch (error: ActivityNotFoundException) {
            failure("No download service is available on this device.")
        } catch (error: SecurityException) {
            failure("The download could not be started on this device.")
        } catch (error: IllegalArgumentException) {
            failure("The download link is invalid.")
        } catch (error: IllegalStateException) {
            failure("Downloads are unavailable on this device.")
        } catch (error: RuntimeException) {
            failure("The download could not be started on this device.")
        }

    private fun failure(message: String) = PlatformActionResult.Failure(message)
}
