/*
 * Renders one chat thread: a header with subject, context and status, a message list built inside
 * ThreadDetailFrame, and a composer passed to it as a slot. The only state the screen keeps itself
 * is whether the details dialog is open. Draft text, send progress, the paging cursor and error
 * flags all arrive as parameters, and every user action leaves through a callback. When the
 * keyboard is up on a window at least 600 dp wide, attachment status and errors move from the
 * composer into the message body; otherwise they sit above the input row.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.app.LocalStudioWindowWidthDp
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.meloGlass
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.StudioCard

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Clock
import kotlin.time.Instant

/** Chat detail route content. */
@Composable
fun ChatDetailScreen(
    thread: ChatThread?,
    messages: GrowthContentState<List<ChatMessage>>,
    draft: String,
    cursor: String? = null,
    renderedState: GrowthRenderedUiState = GrowthRenderedUiState(openThreadId = thread?.id),
    onRenderedStateChanged: (GrowthRenderedUiState) -> Unit = {},
    onDraftChanged: (String) -> Unit = {},
    onSend: () -> Unit = {},
    onReplay: () -> Unit = {},
    onLoadOlder: () -> Unit = {},
    sendTimedOut: Boolean = false,
    sending: Boolean = false,
    awaitingReplay: Boolean = false,
    replayAvailable: Boolean = true,
    onDiscardPending: () -> Unit = {},
    onRetry: (() -> Unit)? = null,
    olderError: Boolean = false,
    olderLoading: Boolean = false,
    readError: Boolean = false,
    onRetryRead: () -> Unit = {},
    modifier: Modifier = Modifier,
    attachment: ChatAttachmentUpload? = null,
    onAttach: () -> Unit = {},
    onRemoveAttachment: () -> Unit = {},
    onDownload: (ChatAttachment) -> Unit = {},
    attachmentBusy: Boolean = false,
    attachmentError: String? = null,
    onCreateSupport: () -> Unit = {},
    previewLoader: (suspend (String, String) -> ChatAttachmentPreview)? = null,
    onBack: () -> Unit = {},
    replyError: String? = null,
    downloadError: String? = null,
) {
    // Every label below goes through t, which returns the second argument only when the current
    // strings report locale "my" and the first argument for any other locale.
    val strings = LocalMeloStrings.current
    val myanmar = strings.locale == "my"
    fun t(en: String, mm: String) = if (myanmar) mm else en
    // Only a Content state yields messages, and any other state gives an empty list, so the loop
    // below draws nothing; the unchanged state is still handed to ThreadDetailFrame.
    val messageList = (messages as? GrowthContentState.Content)?.value.orEmpty()
    // Closed is an exact match on the status string "closed", and a null thread counts as not
    // closed.
    val closed = thread?.status == "closed"
    // The flag is remembered per thread id, so switching to another thread resets the dialog to
    // hidden.
    var showDetails by remember(thread?.id) { androidx.compose.runtime.mutableStateOf(false) }
    // The info action can set the flag even when thread is null, but the dialog needs both the
    // flag and a thread before it appears.
    if (showDetails && thread != null) {
        // The second line of the dialog shows the category label when a category is present and
        // falls back to the thread context otherwise.
        androidx.compose.material3.AlertDialog(
            onDismissRequest = { showDetails = false },
            confirmButton = { androidx.compose.material3.TextButton(onClick = { showDetails = false }) { androidx.compose.material3.Text(t("Done", "ပြီးပြီ")) } },
            title = { androidx.compose.material3.Text(t("Conversation details", "စကားဝိုင်း အချက်အလက်")) },
            text = { Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { androidx.compose.material3.Text(thread.subject); androidx.compose.material3.Text(thread.category?.let(::chatCategoryLabel) ?: thread.context); ChatStatus(thread.status); androidx.compose.material3.Text(t("Updated", "ပြင်ဆင်ချိန်") + ": " + chatTime(thread.updatedAt)) } },
        )
    }
    // The IME only changes the layout on wide windows.
    val imeVisible = LocalStudioWindowWidthDp.current >= 600 && WindowInsets.ime.getBottom(LocalDensity.current) > 0
    // Reply and download errors are shown together and nulls are skipped. Each error is an
    // assertive live region, so accessibility services announce it at once. The conditions at the
    // composer and at the body are exact complements, so the errors are drawn in at most one
    // place.
    val errors: @Composable () -> Unit = {
        listOfNotNull(replyError, downloadError).forEach { message -> Text(message, Modifier.semantics { liveRegion = LiveRegionMode.Assertive }, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
    }
    // Resolved is a separate state from closed: a resolved thread keeps the full composer and only
    // shows a notice, while closed replaces the input row. This block appears in the composer when
    // the keyboard layout is off, and in the body otherwise.
    val attachmentStatus: @Composable () -> Unit = {
        if (thread?.status == "resolved") {
            Text(
                t(
                    "This conversation is resolved. Reply to reopen it.",
                    "\u1024\u1005\u1000\u102c\u1038\u101d\u102d\u102f\u1004\u103a\u1038\u1000\u102d\u102f \u1016\u103c\u1031\u101b\u103e\u1004\u103a\u1038\u1015\u103c\u102e\u1038\u1015\u102b\u1015\u103c\u102e\u104b \u1015\u103c\u1014\u103a\u1016\u103d\u1004\u1037\u103a\u101b\u1014\u103a \u1005\u102c\u1015\u103c\u1014\u103a\u1015\u102b\u104b",
                ),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        attachment?.let { upload ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight lets the filename take whatever width the remove button leaves, and
                // the name is cut to one line so a long name cannot push the button out of the
                // row.
                Text(upload.filename, Modifier.weight(1f), maxLines = 1, style = MaterialTheme.typography.bodySmall)
                // Removal is blocked while a send is running or a replay is awaited, so the
                // attached file cannot change under an in-flight message.
                TextButton(
                    onClick = onRemoveAttachment,
                    modifier = Modifier.heightIn(min = 48.dp),
                    enabled = !sending && !awaitingReplay,
                ) {
                    Text(t("Remove file", "\u1016\u102d\u102f\u1004\u103a \u1016\u101a\u103a\u101b\u103e\u102c\u1038\u101b\u1014\u103a"))
                }
            }
        }
        attachmentError?.let { error ->
            Text(error, Modifier.semantics { liveRegion = LiveRegionMode.Assertive }, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }
    // The title from chatDetail is overwritten with the thread subject; without a thread the
    // unavailable variant is used with the generic title.
    val semantic = thread?.let { GrowthScreenSemantics.chatDetail(it, messageList).copy(title = it.subject) }
        ?: GrowthScreenSemantics.unavailable(t("Conversation", "စကားဝိုင်း"))
    // With no thread the composer slot is null, so ThreadDetailFrame gets no input area at all.
    val composerBar: (@Composable () -> Unit)? = if (thread == null) null else {
        {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                if (!imeVisible || closed) errors()
                if (closed) {
                    Text(
                        t(
                            "This conversation is closed. It is read-only.",
                            "\u1024\u1005\u1000\u102c\u1038\u101d\u102d\u102f\u1004\u103a\u1038\u1000\u102d\u102f \u1015\u102d\u1010\u103a\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u103a\u104b \u1016\u1010\u103a\u101b\u103e\u102f\u1014\u102d\u102f\u1004\u103a\u101b\u102f\u1036\u101e\u102c\u1016\u103c\u1005\u103a\u101e\u100a\u103a\u104b",
                        ),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // A closed thread offers only this action, which hands off through
                    // onCreateSupport instead of replying.
                    StudioPrimaryAction(
                        t("Create support request", "\u1021\u1000\u1030\u1021\u100a\u102e\u1010\u1031\u102c\u1004\u103a\u1038\u1001\u1036\u101b\u1014\u103a"),
                        onCreateSupport,
                        Modifier.fillMaxWidth(),
                        shape = CircleShape,
                    )
                } else {
                    // Under the keyboard layout this status is drawn in the body instead, so it
                    // stays visible above the keyboard.
                    if (!imeVisible) attachmentStatus()
                    Row(
                        Modifier.fillMaxWidth().heightIn(min = 48.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Attaching is disabled while sending, awaiting a replay, or while an
                        // attachment operation is busy, which keeps at most one upload change in
                        // progress.
                        IconButton(
                            onClick = onAttach,
                            modifier = Modifier.size(48.dp).meloGlass(CircleShape, MeloGlassKind.Control).testTag("chat-attach"),
                            enabled = !sending && !awaitingReplay && !attachmentBusy,
                        ) {
                            ChatGlyph(
                                "plus",
                                Modifier.size(22.dp),
                                t("Attach image or file", "\u1015\u102f\u1036 \u101e\u102d\u102f\u1037\u1019\u101f\u102f\u1010\u103a \u1016\u102d\u102f\u1004\u103a \u1010\u103d\u1032\u101b\u1014\u103a"),
                            )
                        }
                        // The field shows the draft parameter, so the caller must feed each change
                        // back or typing appears to do nothing. The height grows from 48 to 120 dp
                        // and the field shows at most three lines.
                        BasicTextField(
                            value = draft,
                            onValueChange = {
                                onDraftChanged(it)
                                onRenderedStateChanged(renderedState.copy(chatDraft = it))
                            },
                            modifier = Modifier.weight(1f).heightIn(48.dp, 120.dp).meloGlass(CircleShape, MeloGlassKind.Control).testTag("chat-composer"),
                            enabled = !sending && !awaitingReplay,
                            textStyle = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurface),
                            maxLines = 3,
                            minLines = 1,
                            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                            decorationBox = { editor ->
                                Box(Modifier.padding(horizontal = 18.dp, vertical = 12.dp), contentAlignment = Alignment.CenterStart) {
                                    // The placeholder is drawn before editor() in the same Box, so
                                    // the text field sits on top of it and the placeholder
                                    // disappears with the first character.
                                    if (draft.isEmpty()) {
                                        Text(
                                            t("Write a message", "\u1005\u102c \u101b\u1031\u1038\u1015\u102b"),
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            style = MaterialTheme.typography.bodyMedium,
                                        )
                                    }
                                    editor()
                                }
                            },
                        )
                        // The button has an empty text label and shows only the send glyph; the
                        // semantics block below gives it its spoken name.
                        StudioPrimaryAction(
                            "",
                            onSend,
                            Modifier.size(48.dp).testTag("chat-send").semantics {
                                contentDescription = t("Send reply", "\u1015\u103c\u1014\u103a\u1005\u102c \u1015\u102d\u102f\u1037\u101b\u1014\u103a")
                            },
                            enabled = threadComposerCanSend(draft, sending) && !awaitingReplay && !attachmentBusy,
                            icon = { ChatGlyph("send", Modifier.size(22.dp), null) },
                            shape = CircleShape,
                            contentPadding = PaddingValues(0.dp),
                        )
                    }
                }
            }
        }
    }
    // The arguments are positional in the order ThreadDetailFrame declares them. The trailing
    // lambda below is the scrolling body content.
    ThreadDetailFrame(
        semantic,
        messages,
        onRetry,
        modifier,
        renderedState,
        onRenderedStateChanged,
        composer = composerBar,
        header = {
            ChatHeader(
                subject = thread?.subject ?: t("Conversation", "စကားဝိုင်း"),
                onBack = onBack,
                trailing = thread?.let { { Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) { Text(thread.context, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall); ChatStatus(thread.status) } } },
                action = { ChatGlassIcon("info", t("Conversation details", "စကားဝိုင်း အချက်အလက်"), { showDetails = true }) },
            )
        },
    ) {
        // This is the wide-window keyboard case, so attachment status and errors are drawn at the
        // top of the body instead of in the composer.
        if (imeVisible && !closed) {
            attachmentStatus()
            errors()
        }
        // The error notice stays as long as olderError is set, and the load button below relabels
        // itself to a retry.
        if (olderError) {
            Text(
                t(
                    "Older messages could not be loaded.",
                    "\u101a\u1001\u1004\u103a\u1005\u102c\u1019\u103b\u102c\u1038\u1000\u102d\u102f \u1019\u101b\u101a\u1030\u1014\u102d\u102f\u1004\u103a\u1015\u102b\u104b",
                ),
                color = MaterialTheme.colorScheme.error,
            )
        }
        if (readError) {
            TextButton(onClick = onRetryRead, modifier = Modifier.heightIn(min = 48.dp)) {
                Text(
                    t(
                        "Retry read status",
                        "\u1016\u1010\u103a\u101b\u103e\u102f\u1019\u103e\u102f\u1021\u1001\u103c\u1031\u1021\u1014\u1031 \u1015\u103c\u1014\u103a\u1000\u103c\u102d\u102f\u1038\u1005\u102c\u1038\u101b\u1014\u103a",
                    ),
                )
            }
        }
        // A non-null cursor is the only signal that older pages exist. The button is disabled
        // while a load runs, which prevents duplicate page requests.
        if (cursor != null) {
            TextButton(
                onClick = onLoadOlder,
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                enabled = !olderLoading,
            ) {
                Text(
                    if (olderError) {
                        t("Retry older messages", "\u101a\u1001\u1004\u103a\u1005\u102c\u1019\u103b\u102c\u1038 \u1011\u1015\u103a\u101b\u101a\u1030\u101b\u1014\u103a")
                    } else {
                        t("Load older messages", "\u101a\u1001\u1004\u103a\u1005\u102c\u1019\u103b\u102c\u1038 \u101b\u101a\u1030\u101b\u1014\u103a")
                    },
                )
            }
        }
        // The skeleton is drawn above the existing messages while the older page loads.
        if (olderLoading) OlderMessagesSkeleton()
        // The zone and today are read once per composition, so a "Today" label only changes after
        // midnight on a later recomposition.
        val zone = TimeZone.currentSystemDefault()
        val today = Clock.System.now().toLocalDateTime(zone).date
        // Messages are drawn in list order. Timestamps that fail Instant.parse become null instead
        // of throwing.
        messageList.forEachIndexed { index, message ->
            val time = runCatching { Instant.parse(message.createdAt).toLocalDateTime(zone) }.getOrNull()
            // For example, if message 1 falls on the same local date as message 0, no separator is
            // drawn. If message 0 failed to parse, previousDate is null, so message 1 still gets a
            // separator.
            val previousDate = messageList.getOrNull(index - 1)?.let { previous ->
                runCatching { Instant.parse(previous.createdAt).toLocalDateTime(zone).date }.getOrNull()
            }
            // Date separator before the first message of each day.
            if (time != null && (index == 0 || time.date != previousDate)) {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Text(
                        if (time.date == today) t("Today", "\u101a\u1014\u1031\u1037") else LocalMeloStrings.current.date(time.date),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // Creator messages sit at the end edge with the gold gradient, and other messages sit
            // at the start edge with the glass card.
            val creator = isCreatorMessage(message.author)
            // The corners run in order topStart, topEnd, bottomEnd, bottomStart, so the sharp 6 dp
            // corner points to the bottom end for the creator and to the bottom start for others.
            val shape = RoundedCornerShape(20.dp, 20.dp, if (creator) 6.dp else 20.dp, if (creator) 20.dp else 6.dp)
            Box(Modifier.fillMaxWidth(), contentAlignment = if (creator) Alignment.CenterEnd else Alignment.CenterStart) {
                // Bubbles take 78% of the row width, leaving a gap on the side opposite their
                // alignment.
                val bubble = Modifier.fillMaxWidth(0.78f)
                Column(
                    modifier = (if (creator) bubble.background(DarkStudioPalette.goldGradient, shape) else bubble.meloGlass(shape, MeloGlassKind.Card))
                        .padding(horizontal = 14.dp, vertical = 11.dp)
                        .testTag("message-${message.id}"),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Text and attachment buttons share this colour so they stay readable on both
                    // the gradient and the glass background.
                    val contentColor = if (creator) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
                    Text(message.body, color = contentColor, style = MaterialTheme.typography.bodyMedium)
                    // Each attachment becomes its own full-width button, and all of them are
                    // disabled while an attachment operation is busy. The thumbnail gets an empty
                    // thread id when there is no thread.
                    message.attachments.forEach { file ->
                        TextButton(
                            onClick = { onDownload(file) },
                            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                            enabled = !attachmentBusy,
                            colors = ButtonDefaults.textButtonColors(contentColor = contentColor),
                        ) {
                            ChatAttachmentThumbnail(thread?.id ?: "", file, previewLoader)
                            Spacer(Modifier.width(10.dp))
                            Text(file.filename, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                        }
                    }
                    // Hours and minutes are zero-padded, so 9:05 local time shows as "09:05".
                    val clock = time?.let { it.hour.toString().padStart(2, '0') + ":" + it.minute.toString().padStart(2, '0') }
                        ?: message.createdAt
                    // The seen marker is added only to the creator's own messages that have a
                    // seenAt value.
                    val seen = if (creator && message.seenAt != null) " · " + t("Seen", "\u1016\u1010\u103a\u1015\u103c\u102e\u1038") else ""
                    Text(clock + seen, color = contentColor.copy(alpha = 0.75f), style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        // This card appears only after a timed-out send. replayAvailable decides both which
        // explanation is shown and whether the replay button is offered.
        if (sendTimedOut) {
            StudioCard {
                Text(
                    if (replayAvailable) {
                        t(
                            "Message not confirmed. Replay the same message or discard it before writing a new one.",
                            "\u1005\u102c\u1015\u102d\u102f\u1037\u1019\u103e\u102f\u1000\u102d\u102f \u1021\u1010\u100a\u103a\u1019\u1015\u103c\u102f\u1014\u102d\u102f\u1004\u103a\u1015\u102b\u104b \u1011\u102d\u102f\u1005\u102c\u1000\u102d\u102f \u1015\u103c\u1014\u103a\u1015\u102d\u102f\u1037\u1015\u102b \u101e\u102d\u102f\u1037\u1019\u101f\u102f\u1010\u103a \u1015\u101a\u103a\u1016\u103b\u1000\u103a\u1015\u102b\u104b",
                        )
                    } else {
                        t(
                            "Message not confirmed. Its text is unavailable after restart; discard the pending message to write a new one.",
                            "\u1005\u102c\u101e\u102c\u1038\u1000\u102d\u102f \u1015\u103c\u1014\u103a\u1019\u101b\u1014\u102d\u102f\u1004\u103a\u1015\u102b\u104b \u1005\u1031\u102c\u1004\u1037\u103a\u1006\u102d\u102f\u1004\u103a\u1038\u1014\u1031\u101e\u1031\u102c\u1005\u102c\u1000\u102d\u102f \u1015\u101a\u103a\u1016\u103b\u1000\u103a\u1015\u102b\u104b",
                        )
                    },
                    Modifier.semantics { liveRegion = LiveRegionMode.Assertive },
                )
                if (replayAvailable) {
                    TextButton(onClick = onReplay, modifier = Modifier.heightIn(min = 48.dp)) {
                        Text(t("Replay send", "\u1011\u1015\u103a\u1015\u102d\u102f\u1037\u101b\u1014\u103a"))
                    }
                }
                // Discard is offered in both cases, because without replay it is the only way to
                // clear the pending message and write a new one.
                TextButton(onClick = onDiscardPending, modifier = Modifier.heightIn(min = 48.dp)) {
                    Text(
                        t(
                            "Discard pending message",
                            "\u1005\u1031\u102c\u1004\u1037\u103a\u1006\u102d\u102f\u1004\u103a\u1038\u1014\u1031\u101e\u1031\u102c\u1005\u102c \u1015\u101a\u103a\u1016\u103b\u1000\u103a\u101b\u1014\u103a",
                        ),
                    )
                }
            }
        }
    }
}
