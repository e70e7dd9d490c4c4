/*
 * Draws the support chat inbox from one GrowthRenderedUiState snapshot and passes each user action
 * back through the callbacks it receives, without changing any state except its own two picker
 * flags. The language preference is read once, and each visible string then goes through pickText
 * to pick the English or the Burmese version. Below the filter chips and a count line, the screen
 * shows one of two things: an empty-state card with a new-chat button, or a list of thread rows
 * that open through the openThread helper. A paging button at the bottom asks the caller for more
 * threads.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.MeloGlassSurface

/**
 * Stateless apart from the picker flags: filters, threads, counts and loading status all come from
 * rendered, so a new snapshot from the caller is the only way the list, chips or button labels
 * change.
 */
@Composable
fun ChatInboxScreen(
    rendered: GrowthRenderedUiState,
    onSetChatFilters: (ChatFilters) -> Unit,
    onLoadMoreChat: () -> Unit,
    onNewTicket: () -> Unit,
    onOpenThread: (ChatThread) -> Unit,
    onLoadChatMessages: (ChatThread) -> Unit,
    modifier: Modifier = Modifier,
) {
    // True only for AppLanguage.MY; every other language falls back to the English strings in
    // pickText.
    val my = rendered.preferences.language == AppLanguage.MY
    val chatThreads = rendered.chatThreads
    val chatFilters = rendered.chatFilters
    val chatHasMore = rendered.chatHasMore
    // Nullable on purpose: with a known total the caption shows a count, and with null it shows a
    // generic "recent conversations" label instead.
    val conversationTotal: Int? = rendered.chatInboxConversationCount
    // Open state of the status and category pickers.
    val statusPickerOpen = remember { mutableStateOf(false) }
    val categoryPickerOpen = remember { mutableStateOf(false) }
    Column(modifier = modifier) {
        Text(
            pickText(my, "Ask the Melo team about distribution, studio or finance.", "ဖြန့်ချိမှု၊ စတူဒီယို သို့မဟုတ် ငွေကြေးအကြောင်း Melo အဖွဲ့ကို မေးမြန်းပါ။"),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The chip reads as selected once a status filter is set, and its label then shows the
            // raw status value instead of the placeholder word.
            FilterChip(
                selected = chatFilters.status != null,
                onClick = { statusPickerOpen.value = true },
                label = { Text(chatFilters.status ?: pickText(my, "Status", "အခြေအနေ")) },
            )
            FilterChip(
                selected = chatFilters.category != null,
                onClick = { categoryPickerOpen.value = true },
                label = { Text(chatFilters.category ?: pickText(my, "Category", "အမျိုးအစား")) },
            )
        }
        // For example, a total of 7 renders conversationCount(7, my), while a null total skips the
        // let and the elvis supplies the fallback caption.
        Text(
            conversationTotal?.let { conversationCount(it, my) }
                ?: pickText(my, "Recent conversations", "လတ်တလော စကားဝိုင်းများ"),
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // Empty covers both "no threads at all" and "filters matched nothing"; the supporting text
        // below tells the two apart.
        if (chatThreads.isEmpty()) {
            MeloGlassSurface(modifier = Modifier.fillMaxWidth()) {
                Column(
                    Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    EmptyStateCard(
                        title = pickText(my, "No conversations yet", "စကားပြောမှုမရှိသေးပါ"),
                        supporting = if (chatFilters.status != null || chatFilters.category != null) {
                            pickText(
                                my,
                                "No conversations match these filters. Reset filters or start a new chat.",
                                "စစ်ထုတ်မှုနှင့် ကိုက်ညီသော စကားပြောမှုမရှိပါ။ filter ကို ပြန်လည်သတ်မှတ်ပါ သို့မဟုတ် စကားပြောအသစ်ဖွင့်ပါ။"
                            )
                        } else {
                            pickText(
                                my,
                                "Start a new chat and the Melo team will respond here.",
                                "စကားပြောအသစ်ဖွင့်လိုက်ပါက Melo အဖွဲ့မှ ဤနေရာတွင် ပြန်လည်ဖြေကြားပါမည်။"
                            )
                        },
                    )
                    // The minimum height of 48dp keeps the touch target at the usual accessible
                    // size even if the button's content is smaller.
                    PrimaryButton(
                        label = pickText(my, "Start a new chat", "စကားပြောအသစ် စတင်ရန်"),
                        onClick = onNewTicket,
                        modifier = Modifier.heightIn(min = 48.dp),
                    )
                }
            }
        } else {
            MeloGlassSurface(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(horizontal = 16.dp)) {
                    // Dividers go only before rows after the first, so three threads give two
                    // dividers and a single thread gives none.
                    chatThreads.forEachIndexed { index, t ->
                        if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                        // The lambda is rebuilt whenever either callback, the whole rendered
                        // snapshot or the thread changes, so the click always acts on the current
                        // state rather than a stale capture.
                        val openThreadAction = remember(onOpenThread, rendered, t, onLoadChatMessages) {
                            { openThread(onOpenThread, rendered, t, onLoadChatMessages) }
                        }
                        // The testTag "chat-" plus the thread id lets UI tests find a specific
                        // row. Because clickable comes before padding, the tappable area includes
                        // the 14dp vertical padding.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 96.dp)
                                .testTag("chat-${t.id}")
                                .clickable(onClick = openThreadAction)
                                .padding(vertical = 14.dp)
                        ) {
                            Surface(
                                modifier = Modifier.size(40.dp), shape = RoundedCornerShape(12.dp),
                                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                            ) {
                                Box(contentAlignment = Alignment.Center) {
                                    // A thread without a category falls back to the "chat" kind
                                    // for its icon.
                                    ChatGlyph(
                                        kind = t.category ?: "chat",
                                        modifier = Modifier.size(20.dp),
                                    )
                                }
                            }
                            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        t.subject,
                                        style = MaterialTheme.typography.bodyMedium,
                                        fontWeight = FontWeight.SemiBold,
                                        modifier = Modifier.weight(1f),
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                    // The timestamp turns the primary colour for unread threads,
                                    // which is the only unread cue besides the brighter preview
                                    // text.
                                    Text(
                                        chatTime(t.updatedAt),
                                        style = MaterialTheme.typography.labelSmall,
                                        color = if (t.unread) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                                // A null, empty or whitespace-only preview drops the whole preview
                                // line, so the row shrinks to subject plus context.
                                t.preview?.takeIf { it.isNotBlank() }?.let { preview ->
                                    val isCreator = t.previewAuthor == "creator"
                                    val sender = pickText(
                                        my,
                                        if (isCreator) "You" else "Melo team",
                                        if (isCreator) "သင်" else "Melo အဖွဲ့",
                                    )
                                    Text(
                                        "$sender: $preview",
                                        style = MaterialTheme.typography.bodyMedium,
                                        color = if (t.unread) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                                // Shows the thread's context label next to its status badge.
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        t.context,
                                        style = MaterialTheme.typography.labelSmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                    ChatStatus(t.status)
                                }
                            }
                        }
                    }
                }
            }
        }
        // The button exists only while the caller reports more pages. It is disabled during a load
        // so repeated taps cannot request the same page twice, and its label changes to a loading
        // message meanwhile.
        if (chatHasMore) {
            TextButton(
                onClick = onLoadMoreChat, enabled = !rendered.chatLoading,
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)
            ) {
                Text(
                    if (rendered.chatLoading) pickText(my, "Loading…", "ရယူနေသည်…")
                    else pickText(my, "Load more conversations", "နောက်ထပ် စကားဝိုင်းများ ရယူရန်")
                )
            }
        }
    }
}

/**
 * Returns myLabel when my is true and en otherwise; both strings are always evaluated, since the
 * caller builds them before the choice is made.
 */
private fun pickText(my: Boolean, en: String, myLabel: String): String = if (my) myLabel else en
