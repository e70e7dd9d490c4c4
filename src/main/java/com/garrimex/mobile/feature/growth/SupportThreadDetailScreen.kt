/*
 * Renders one support case thread as a header card, each message in list order, an optional card
 * for recovering an unconfirmed reply, and a closed notice. A reply composer appears only while
 * the case is loaded and not closed. The caller owns the draft, sending, timeout and replay flags;
 * the screen only displays them and forwards edits and clicks through the callbacks. Two helpers
 * build the case metadata line and each message's time label by parsing ISO instants in a given
 * time zone, and show the raw string when parsing fails. Burmese text is chosen whenever the
 * locale equals "my"; otherwise English is used.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.MeloStrings
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.meloGlass
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Clock
import kotlin.time.Instant

/**
 * Maximum reply length in characters, enforced twice: longer edits are ignored, and Send is
 * disabled above it.
 */
const val SupportReplyMaxLength = 4_000

@Composable
fun SupportThreadDetailScreen(
    state: GrowthContentState<SupportCaseThread>,
    draft: String,
    sending: Boolean,
    sendTimedOut: Boolean,
    awaitingReplay: Boolean = false,
    replayAvailable: Boolean = true,
    onDraftChanged: (String) -> Unit,
    onSend: () -> Unit,
    onReplay: () -> Unit,
    onDiscardPending: () -> Unit = {},
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val strings = LocalMeloStrings.current
    // Picks the Burmese text when the Burmese locale is active.
    fun t(english: String, burmese: String) = if (strings.locale == "my") burmese else english
    // Any state other than Content gives a null thread, which leads to the unavailable semantics,
    // no composer and an empty body.
    val thread = (state as? GrowthContentState.Content)?.value
    val timeZone = TimeZone.currentSystemDefault()
    // ISO date string of the current local day, computed once per composition in the same zone as
    // the message labels, so supportMessageTimeLabel can compare dates by plain string equality.
    val today = Clock.System.now().toLocalDateTime(timeZone).date.toString()
    // Screen semantics name the case number, status and message count, and expose the subject as
    // the title.
    ThreadDetailFrame(
        semantic = if (thread == null) GrowthScreenSemantics.unavailable(t("Support request", "အကူအညီ တောင်းဆိုမှု")) else GrowthScreenSemantic("SU3", thread.subject, "Case ${thread.caseNumber}, ${thread.status}. ${thread.messages.size} support messages in chronological order."),
        state = state,
        onRetry = onRetry,
        modifier = modifier,
        loadingId = "support-thread",
        composer = if (thread == null || thread.status.equals("closed", ignoreCase = true)) null else {
            {
                // An edit that would exceed the limit is dropped rather than truncated, so pasting
                // 4,010 characters leaves the draft unchanged. Editing is locked while sending or
                // awaiting replay, and Send also needs threadComposerCanSend to pass.
                ThreadReplyComposer(
                    editor = {
                        TextField(
                            value = draft,
                            onValueChange = { if (it.length <= SupportReplyMaxLength) onDraftChanged(it) },
                            modifier = Modifier.fillMaxWidth().meloGlass(shape = RoundedCornerShape(18.dp), kind = MeloGlassKind.Control),
                            enabled = !sending && !awaitingReplay,
                            placeholder = { Text(t("Write a reply…", "ပြန်စာ ရေးပါ…")) },
                            supportingText = { Text("${strings.count(draft.length)}/${strings.count(SupportReplyMaxLength)}") },
                            maxLines = 3,
                            shape = RoundedCornerShape(18.dp),
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = Color.Transparent,
                                unfocusedContainerColor = Color.Transparent,
                                disabledContainerColor = Color.Transparent,
                                focusedIndicatorColor = Color.Transparent,
                                unfocusedIndicatorColor = Color.Transparent,
                                disabledIndicatorColor = Color.Transparent,
                            ),
                        )
                    },
                    action = {
                        StudioPrimaryAction(
                            label = t(if (sending) "Sending…" else "Send reply", if (sending) "ပို့နေသည်…" else "ပြန်စာ ပို့ရန်"),
                            onClick = onSend,
                            modifier = Modifier.fillMaxWidth(),
                            enabled = threadComposerCanSend(draft, sending) && !awaitingReplay && draft.length <= SupportReplyMaxLength,
                            shape = CircleShape,
                        )
                    },
                )
            }
        },
    ) {
        // Everything below renders only for a loaded thread.
        thread?.let { selected ->
            val closed = selected.status.equals("closed", ignoreCase = true)
            StudioCard {
                // In Burmese, "open" and "closed" are matched case-insensitively and translated,
                // and any other status is shown raw; in English, the status is uppercased.
                Text(
                    "${t("CASE", "တောင်းဆိုမှု")} ${selected.caseNumber}  ·  ${if (strings.locale == "my") when (selected.status.lowercase()) { "open" -> "ဖွင့်ထားသည်"; "closed" -> "ပိတ်ပြီး"; else -> selected.status } else selected.status.uppercase()}",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(selected.subject, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                Text(
                    supportCaseMeta(selected, timeZone, strings.locale),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Messages appear in the order the list holds them; this screen does no sorting.
            selected.messages.forEach { message ->
                val creator = isCreatorMessage(message.author)
                StudioCard {
                    Text(
                        "${t(if (creator) "YOU" else "HARBORTONE SUPPORT", if (creator) "သင်" else "HARBORTONE အကူအညီ")}  ·  ${supportMessageTimeLabel(message.createdAt, today, timeZone, strings.locale)}",
                        color = if (creator) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Text(message.body, style = MaterialTheme.typography.bodyMedium)
                }
            }
            // The recovery card is hidden for closed cases, where the closed notice replaces it.
            if (sendTimedOut && !closed) {
                StudioCard {
                    // An assertive live region makes accessibility services announce the
                    // unconfirmed state as soon as it appears.
                    Text(
                        t(
                            if (replayAvailable) "Reply not confirmed. Replay the same reply or discard it before writing a new one." else "Reply not confirmed. Its text is unavailable after restart; discard the pending reply to write a new one.",
                            if (replayAvailable) "ပြန်စာပို့မှုကို အတည်မပြုနိုင်ပါ။ စာအသစ်မရေးမီ ထပ်ပို့ပါ သို့မဟုတ် ပယ်ဖျက်ပါ။" else "ပြန်စာပို့မှုကို အတည်မပြုနိုင်ပါ။ ပြန်ဖွင့်ပြီးနောက် စာသားမရှိတော့ပါ။ စာအသစ်ရေးရန် စောင့်ဆိုင်းနေသောစာကို ပယ်ဖျက်ပါ။",
                        ),
                        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Assertive },
                    )
                    // Replay needs the pending text to still be available. Discard is always
                    // offered, so the user can always clear a pending reply.
                    if (replayAvailable) TextButton(onReplay) { Text(t("Replay reply", "ပြန်စာ ထပ်ပို့ရန်")) }
                    TextButton(onDiscardPending) { Text(t("Discard pending reply", "စောင့်ဆိုင်းနေသော ပြန်စာ ပယ်ဖျက်ရန်")) }
                }
            }
            if (closed) {
                StudioCard {
                    Text(t("This support case is closed.", "ဤအကူအညီ တောင်းဆိုမှုကို ပိတ်ပြီးပါပြီ။"), fontWeight = FontWeight.SemiBold)
                    Text(t("Start a new support request if you still need help.", "အကူအညီ ထပ်လိုပါက တောင်းဆိုမှုအသစ် စတင်ပါ။"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * Builds "Category · Opened D Mon". The known categories map to fixed labels. Any other category
 * has underscores replaced with spaces and its first letter capitalised, so "payout_issue" becomes
 * "Payout issue". The Burmese branch shows unknown categories raw and formats the date through the
 * locale's strings.
 */
fun supportCaseMeta(thread: SupportCaseThread, timeZone: TimeZone, locale: String = "en"): String {
    val category = when (thread.category) {
        "release" -> "Releases"
        "royalties" -> "Royalties"
        else -> thread.category.replace('_', ' ').replaceFirstChar { it.uppercase() }
    }
    // An unparseable createdAt gives null here, and both branches then show the raw createdAt text
    // instead of a date.
    val opened = runCatching { Instant.parse(thread.createdAt).toLocalDateTime(timeZone).date }.getOrNull()
    // The month ordinal indexes the abbreviation list from zero, so day 5 of the third month gives
    // "5 Mar".
    val date = opened?.let { "${it.day} ${listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")[it.month.ordinal]}" } ?: thread.createdAt
    return if (locale == "my") "${when (thread.category) { "release" -> "ဖြန့်ချိမှုများ"; "royalties" -> "မူပိုင်ခွင့်ကြေး"; else -> thread.category }} · ${opened?.let { MeloStrings(locale).date(it) } ?: thread.createdAt} တွင် ဖွင့်သည်" else "$category · Opened $date"
}

/**
 * Returns createdAt unchanged if it is not a parseable instant. Otherwise it converts to local
 * time in timeZone and labels the day as today or by date, followed by a zero-padded 24-hour time.
 */
fun supportMessageTimeLabel(createdAt: String, today: String, timeZone: TimeZone = TimeZone.currentSystemDefault(), locale: String = "en"): String {
    val moment = runCatching { Instant.parse(createdAt).toLocalDateTime(timeZone) }.getOrNull()
        ?: return createdAt
    // This must have the same ISO format as the caller's today string, because the two are
    // compared by equality.
    val day = moment.date.toString()
    // Hours and minutes are padded to two digits, so 9:05 becomes "09:05", giving "TODAY · 09:05"
    // for the current day or "<date> · 09:05" otherwise.
    val time = "${moment.hour.toString().padStart(2, '0')}:${moment.minute.toString().padStart(2, '0')}"
    if (locale == "my") {
        val strings = MeloStrings(locale)
        // Each ASCII digit in the time is replaced by the character at the same index in the
        // ten-character digit string, and the colon passes through unchanged.
        return "${if (day == today) "ယနေ့" else strings.date(moment.date)} · ${time.map { if (it in '0'..'9') "၀၁၂၃၄၅၆၇၈၉"[it - '0'] else it }.joinToString("")}"
    }
    return if (day == today) "TODAY · $time" else "$day · $time"
}
