/*
 * Fetches a download grant for one attachment of the open chat, checks it against the chat, the
 * file and the current time, and passes its URL and filename to the platform to open. Failures go
 * to setDownloadError, and the busy flag is cleared however the call ends.
 */
package com.garrimex.mobile.feature.growth

import com.garrimex.mobile.core.platform.PlatformActionResult
import com.garrimex.mobile.core.platform.PlatformActions
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

@OptIn(ExperimentalTime::class)
internal suspend fun downloadChatAttachment(
    operations: GrowthSupportOperations,
    route: GrowthRoute,
    file: ChatAttachment,
    platformActions: PlatformActions,
    setDownloadError: (String?) -> Unit,
    setAttachmentBusy: (Boolean) -> Unit,
) {
    try {
        val grant = operations.attachmentGrant((route as GrowthRoute.ChatDetail).id, file.id)
        currentCoroutineContext().ensureActive()
        // A grant that fails this check makes require throw, so the catch below shows the retry
        // message and the file is never opened.
        require(grant.isValidFor((route as GrowthRoute.ChatDetail).id, file, Clock.System.now()))
        val opened = platformActions.openDownloadedFile(grant.url, grant.filename)
        // A platform failure reports its own message instead of the retry text.
        if (opened is PlatformActionResult.Failure) setDownloadError(opened.message)
    } catch (cause: CancellationException) {
        // Rethrown so that cancellation propagates instead of showing a download error.
        throw cause
    } catch (cause: Throwable) {
        setDownloadError("The attachment could not be downloaded. Tap it to retry.")
    } finally {
        setAttachmentBusy(false)
    }
}
