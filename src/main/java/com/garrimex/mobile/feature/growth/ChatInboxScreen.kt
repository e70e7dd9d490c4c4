/*
 * Renders a support chat inbox: a header with a new-conversation action, a GrowthScreenFrame that
 * wraps the thread list or an empty state, a filter bar, and a modal where filters are edited as a
 * draft. The host owns the applied ChatFilters and the loaded threads, and the screen keeps its
 * own draft, open flag and provisional match count. Applying hands the draft to onFiltersChanged,
 * and closing the modal any other way drops it. ChatInboxSheetContent is a second sheet body that
 * edits caller-owned MutableState holders through small read and write helpers. It reports filters
 * through applyAndClose, which calls onShow and then hides the sheet.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.garrimex.mobile.core.ui.LocalMeloStrings
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import com.garrimex.mobile.core.ui.MeloTypography
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.selection.selectable
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.DarkStudioPalette
import androidx.compose.foundation.BorderStroke
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ReportProblem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import kotlin.time.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.text.style.TextAlign
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.meloGlass
import java.util.Locale

/**
 * The filters argument is the applied set and is never changed here. Edits go to a local draft,
 * and the host sees them only when Apply is pressed. The previewCount lambda is optional, and
 * without it the modal reports the count as failed.
 */
@Composable
fun ChatInboxScreen(
    state: GrowthContentState<List<ChatThread>>,
    renderedState: GrowthRenderedUiState = GrowthRenderedUiState(),
    onRenderedStateChanged: (GrowthRenderedUiState) -> Unit = {},
    onThreadSelected: (String) -> Unit = {},
    onNewConversation: () -> Unit = {},
    onRetry: (() -> Unit)? = null,
    hasMore: Boolean = false,
    modifier: Modifier = Modifier,
    filters: ChatFilters = ChatFilters(),
    totalCount: Int? = null,
    onFiltersChanged: (ChatFilters) -> Unit = {},
    onLoadMore: () -> Unit = {},
    loadingMore: Boolean = false,
    previewCount: (suspend (ChatFilters) -> Int?)? = null,
    onBack: () -> Unit = {},
) {
    // The check is an exact match on "my", so any other locale value, including a regional variant
    // string, falls back to English.
    val isMy = LocalMeloStrings.current.locale == "my"

    // Picks the Myanmar text when the "my" locale is active, otherwise the English one.
    fun t(en: String, my: String): String = if (isMy) my else en

    // Loaded threads; empty until the state holds content.
    val threads = (state as? GrowthContentState.Content)?.value ?: emptyList()

    // These states live across recompositions and are reset only as stated below. previewTotal
    // being null means either loading or failed, and countFailed tells the two apart.
    var filterOpen by remember { mutableStateOf(false) }
    // The draft is keyed on filters, so when the host passes a new applied set, the draft restarts
    // from it and any unapplied edits are discarded.
    var draft by remember(filters) { mutableStateOf(filters) }
    var previewTotal by remember { mutableStateOf<Int?>(null) }
    var countFailed by remember { mutableStateOf(false) }
    // Bumped to request a fresh match count for the same draft.
    var countRetry by remember { mutableStateOf(0) }

    // While the filter sheet is open, asks the host how many threads match the draft.
    // A missing contract or a null result counts as a failed count.
    LaunchedEffect(filterOpen, draft, countRetry) {
        // Closing the sheet restarts this effect, which returns here without clearing previewTotal
        // or countFailed. The next opening clears them below before counting again.
        if (!filterOpen) return@LaunchedEffect
        // This clears any result for an earlier draft, so the summary shows loading and never a
        // stale count next to new filters.
        previewTotal = null
        countFailed = false
        try {
            // With no previewCount lambda, total is null and the count is marked failed. A lambda
            // that returns null is treated the same way.
            val total = previewCount?.invoke(draft)
            // If the draft changed or the sheet closed while the count was running, this throws
            // instead of writing the old draft's total over the new request's state.
            currentCoroutineContext().ensureActive()
            previewTotal = total
            countFailed = total == null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Any other exception from the host's counter shows as a failed count, and the retry
            // action in FilterSummary can start it again.
            countFailed = true
        }
    }

    // The header takes its natural height and the frame gets the rest through weight(1f), so the
    // thread content cannot push the header off screen.
    Column(modifier = modifier.fillMaxSize()) {
        ChatHeader(
            t("Conversations", "\u1005\u1000\u102c\u1038\u101d\u102d\u102f\u1004\u103a\u1038\u1019\u103b\u102c\u1038"),
            onBack,
        ) {
            Button(onClick = onNewConversation) {
                Text(t("New conversation", "စကားပြောအသစ်ဖွင့်မည်"))
            }
        }
        // Screen semantics are built from the current threads, with only the title replaced by the
        // localized string.
        GrowthScreenFrame(
            GrowthScreenSemantics.chatInbox(threads).copy(
                title = t("Conversations", "\u1005\u1000\u102c\u1038\u101d\u102d\u102f\u1004\u103a\u1038\u1019\u103b\u102c\u1038"),
            ),
            state,
            onRetry,
            renderedState,
            onRenderedStateChanged,
            Modifier.weight(1f),
            {},
            false,
        ) {
            // Opening the filters seeds the draft from the applied filters first. Edits left over
            // from a dismissed modal do not carry into the next opening.
            ChatFilterBar(
                filters = filters,
                totalCount = totalCount,
                isMy = isMy,
                onOpenFilters = {
                    draft = filters
                    filterOpen = true
                },
            )
            // The empty state gets the applied filters, so it can say whether nothing matches the
            // filters or there are no conversations at all.
            if (threads.isEmpty()) ChatInboxEmptyState(filters, onNewConversation, isMy)
            else ChatThreadList(
                threads = threads,
                renderedState = renderedState,
                onRenderedStateChanged = onRenderedStateChanged,
                onThreadSelected = onThreadSelected,
                onNewConversation = onNewConversation,
                hasMore = hasMore,
                loadingMore = loadingMore,
                onLoadMore = onLoadMore,
                isMy = isMy,
            )
        }
    }

    // The modal is composed only while filterOpen is true. Dismissing it through its callback
    // closes it without calling onFiltersChanged.
    if (filterOpen) {
        SupportModal({ filterOpen = false }) {
            // The retry callback increments countRetry, which is a key of the count effect, so the
            // same draft is counted again.
            FilterSummary(
                draft = draft,
                provisionalCount = previewTotal,
                countFailed = countFailed,
                isMy = isMy,
                onRetryCount = { countRetry++ },
            )
            // Each form edit replaces the draft, and the draft is also an effect key. Every change
            // cancels the pending count and starts a new one.
            ChatFiltersForm(draft = draft, onDraftChange = { draft = it }, isMy = isMy)
            // The draft is reported before the modal closes, and the draft itself is left as it
            // is.
            Button(
                onClick = {
                    onFiltersChanged(draft)
                    filterOpen = false
                },
            ) {
                Text(t("Apply filters", "စစ်ထုတ်ချက်အသုံးပြုမည်"))
            }
            // Reset only returns the draft to default ChatFilters. The modal stays open, nothing
            // is reported, and a new count runs for the defaults.
            Button(onClick = { draft = ChatFilters() }) {
                Text(t("Reset filters", "စစ်ထုတ်ချက်ပြန်စမည်"))
            }
        }
    }
}

/**
 * These one-line accessors read or replace a holder's value. readFilters serves the chip groups
 * and applyAndClose, and writeShowFilters is how applyAndClose hides the sheet.
 */
private fun readShowFilters(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value
private fun writeShowFilters(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun readFilters(state: androidx.compose.runtime.MutableState<ChatFilters>): ChatFilters = state.value
private fun readSelectedIndex(state: androidx.compose.runtime.MutableState<Int?>): Int? = state.value
private fun readShowCreate(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value
private fun writeShowCreate(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun readPage(state: androidx.compose.runtime.MutableState<Int>): Int = state.value
private fun writePage(state: androidx.compose.runtime.MutableState<Int>, value: Int) {
    state.value = value
}

/**
 * The action is a 48dp circle with an empty label and zero padding. The localized "Create support
 * request" text is passed to ChatGlyph together with the plus glyph. showSupportLabel is used as
 * chatInboxText's language flag, so true selects the non-English text.
 */
@Composable
private fun CreateSupportButton(showSupportLabel: Boolean, onClick: () -> Unit) {
    StudioPrimaryAction(
        "",
        onClick,
        Modifier
            .size(48.dp)
            .testTag("chat-create"),
        icon = {
            ChatGlyph(
                "plus",
                Modifier.size(22.dp),
                chatInboxText(showSupportLabel, "Create support request", "\u1021\u1000\u1030\u1021\u100a\u102e\u1010\u1031\u102c\u1004\u103a\u1038\u1001\u1036\u101b\u1014\u103a"),
                MaterialTheme.colorScheme.onPrimary
            )
        },
        shape = CircleShape,
        contentPadding = PaddingValues(0.dp)
    )
}

// Filter sheet body: title row, scrollable category and status chip groups,
// the count retry button, and the clear and show actions.
@Suppress("LongParameterList")
@Composable
fun ChatInboxSheetContent(
    my: Boolean,
    sheetVisible: MutableState<Boolean>,
    filters: MutableState<ChatFilters>,
    showError: MutableState<Boolean>,
    retryCount: MutableState<Int>,
    countState: MutableState<Int?>,
    onShow: (ChatFilters) -> Unit,
) {
    // The sheet is capped at 560dp. Inside it, the chip section takes weight(1f) and scrolls, so
    // the action row stays visible at the bottom even when the chips overflow.
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(max = 560.dp)
            .padding(horizontal = 20.dp)
            .padding(bottom = 34.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(                chatInboxText(my, "Filter conversations", "စကားဝိုင်း စစ်ထုတ်ရန်"),
                style = MeloTypography.sheetTitle,
                modifier = Modifier.weight(1f),
            )
            // Closing only sets sheetVisible to false. The filters holder keeps whatever was
            // selected, but nothing is passed to onShow.
            GrowthSheetClose(                contentDescription = chatInboxText(my, "Close filters", "ပိတ်ရန်"),
                onClicked = { sheetVisible.value = false },
            )
        }
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                GrowthSheetFieldLabel(chatInboxText(my, "Category", "အမျိုးအစား"))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Chip taps write straight into the filters holder, so the selection changes
                    // in the sheet at once. Callers see it only through onShow.
                    categoryChips(filters, my)
                }
            }

            Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                GrowthSheetFieldLabel(chatInboxText(my, "Status", "အခြေအနေ"))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    statusChips(filters, my)
                }
            }

            // The retry button only increments retryCount. This composable starts no count itself.
            if (showError.value) {
                TextButton(
                    onClick = {
                        retryCount.value++
                    },
                ) {
                    Text(                        chatInboxText(my, "Count unavailable. Retry", "အရေအတွက် ပြန်ကြိုးစားရန်")
                    )
                }
            }
        }

        // Actions
        Row(
            Modifier
                .fillMaxWidth()
                .drawBehind {
                    // A 1dp line at 10% white is drawn along the top edge before the padding is
                    // applied, which places a divider above the buttons.
                    drawLine(
                        color = Color.White.copy(alpha = 0.1f),
                        start = Offset.Zero,
                        end = Offset(size.width, 0f),
                        strokeWidth = 1.dp.toPx(),
                    )
                }
                .padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Clear replaces the holder with default ChatFilters and keeps the sheet open.
            GrowthSheetSecondary(                text = chatInboxText(my, "Clear", "ရှင်းရန်"),
                onClick = { filters.value = ChatFilters() },
                modifier = Modifier.width(110.dp),
            )
            // With a count of 3 in English, the label reads "Show 3 conversations". While
            // countState is null, the button shows the loading text and is disabled, so filters
            // cannot be applied until a count is present.
            GrowthSheetPrimary(                text = countState.value?.let { "${chatInboxText(my, "Show", "ပြရန်")} ${conversationCount(it, my)}" } ?: chatInboxText(my, "Loading count…", "ရယူနေသည်…"),
                onClick = { applyAndClose(onShow, filters, sheetVisible) },
                enabled = countState.value != null,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * This is a radio-style chip used by both chip groups. It draws a 36dp pill but reserves a 48dp
 * hit area.
 */
@Composable
private fun ChatFilterOption(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    glyph: String? = null,
) {
    val goldLight = DarkStudioPalette.brandGoldLight
    // How the layout works: the child is measured at 48dp tall and at least 48dp wide, while only
    // the pill size is reported. At density 2, touchHeight is 96px and chipHeight is 72px. The
    // child is placed at y = (72 - 96) / 2 = -12px, so the touch area overhangs 6dp above and
    // below the pill.
    Box(
        modifier = Modifier
            // Keeps a 48dp touch target while the visible chip is laid out 36dp tall.
            .layout { measurable, constraints ->
                val touchHeight = 48.dp.roundToPx()
                val chipHeight = 36.dp.roundToPx()
                // The width is the content's widest intrinsic size at the touch height, clamped to
                // the incoming constraints.
                val width = measurable.maxIntrinsicWidth(touchHeight)
                    .coerceIn(constraints.minWidth, constraints.maxWidth)
                // For example, with an intrinsic width of 80px and a touchHeight of 96px,
                // measureWidth is 96. The reported width stays 80, so the child is placed at x =
                // (80 - 96) / 2 = -8px and overhangs both sides equally.
                val measureWidth = width.coerceAtLeast(touchHeight).coerceAtMost(constraints.maxWidth)
                val placeable = measurable.measure(
                    constraints.copy(
                        minWidth = measureWidth,
                        minHeight = touchHeight,
                        maxHeight = touchHeight,
                    ),
                )
                layout(width, chipHeight) {
                    placeable.placeRelative(
                        (width - placeable.width) / 2,
                        (chipHeight - touchHeight) / 2,
                    )
                }
            }
            .then(modifier)
            .height(48.dp)
            .selectable(
                selected = selected,
                onClick = onClick,
                role = Role.RadioButton,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The visible pill has a minimum height of 36dp and is clipped to a circle shape.
        // Selection changes both the fill and the border, using 12% and 40% of the primary color
        // against faint white.
        Row(
            modifier = Modifier
                .heightIn(min = 36.dp)
                .clip(CircleShape)
                .background(
                    if (selected) {
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                    } else {
                        Color.White.copy(alpha = 0.06f)
                    },
                )
                .border(
                    width = 1.dp,
                    color = if (selected) {
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.40f)
                    } else {
                        Color.White.copy(alpha = 0.20f)
                    },
                    shape = CircleShape,
                )
                .padding(horizontal = 13.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Category chips pass their category value as the glyph kind, and the "All" chip
            // passes null. Status chips pass no glyph, so only the label is drawn.
            if (glyph != null) {
                ChatGlyph(
                    kind = glyph,
                    modifier = Modifier.size(16.dp),
                    tint = if (selected) goldLight else DarkStudioPalette.documentText,
                )
            }
            Text(
                label,
                color = if (selected) goldLight else DarkStudioPalette.documentText,
                style = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp),
            )
        }
    }
}

/**
 * "ai" becomes "Melo AI", "finance" becomes "Finance", and an empty string is returned unchanged,
 * which avoids capitalizing a missing first character.
 */
fun chatCategoryLabel(value: String): String = when {
    value == "ai" -> "Melo AI"
    value.isEmpty() -> value
    else -> value.replaceFirstChar { it.uppercase() }
}

/**
 * A null status draws nothing. Unknown statuses share the closed color, onSurfaceVariant. The pill
 * is filled with the status color at 12% alpha, and the label uses the full color.
 */
@Composable
fun ChatStatus(status: String?) {
    if (status == null) return
    val color = when (status) {
        "open" -> MaterialTheme.colorScheme.primary
        "waiting" -> Color(0xFFFF9F43)
        "resolved" -> DarkStudioPalette.success
        "closed" -> MaterialTheme.colorScheme.onSurfaceVariant
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    Surface(shape = CircleShape, color = color.copy(alpha = 0.12f)) {
        val statusLabel = status.replaceFirstChar { char -> char.uppercase() }
        Text(statusLabel, modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = color, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
fun chatTime(value: String): String {
    val timeZone = TimeZone.currentSystemDefault()
    val today = Clock.System.now().toLocalDateTime(timeZone).date.toString()
    val strings = LocalMeloStrings.current
    return supportMessageTimeLabel(value, today, timeZone, strings.locale)
}

/**
 * In English, only a count of exactly 1 is singular: 1 gives "1 conversation" and 0 gives "0
 * conversations". The Myanmar form uses the same suffix for every count.
 */
fun conversationCount(count: Int, my: Boolean) = if (my) "$count စကားဝိုင်းများ" else "$count ${if (count == 1) "conversation" else "conversations"}"

/**
 * A Material FilterChip with a minimum height of 48dp and fixed gold and grey colors. The leading
 * glyph appears only when glyph is given, and a warning icon appears at the end when trailing is
 * true.
 */
@Composable
private fun ChatFilterChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    glyph: String? = null,
    trailing: Boolean = false,
) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        modifier = modifier.heightIn(min = 48.dp),
        leadingIcon = glyph?.let {
            {
                ChatGlyph(
                    kind = it,
                    modifier = Modifier.size(16.dp),
                    tint = if (selected) Color(0xFFF0B925) else Color(0xFFC9CCD3),
                )
            }
        },
        trailingIcon = if (trailing) {
            { Icon(Icons.Default.ReportProblem, null, tint = Color(0xFFFFA726), modifier = Modifier.size(16.dp)) }
        } else null,
        shape = CircleShape,
        colors = FilterChipDefaults.filterChipColors(
            containerColor = Color.White.copy(alpha = 0.06f),
            labelColor = Color(0xFFC9CCD3),
            selectedContainerColor = Color(0xFFD69E04).copy(alpha = 0.12f),
            selectedLabelColor = Color(0xFFF0B925)
        ),
        border = BorderStroke(1.dp, if (selected) Color(0xFFD69E04).copy(alpha = 0.4f) else Color.White.copy(alpha = 0.2f)),
    )
}

/**
 * The icon sits on a 64dp glass tile, and both texts are centered. The body text is limited to
 * 280dp so it wraps into short lines.
 */
@Composable
private fun ChatInboxEmptyState(filters: ChatFilters, onCreateRequest: () -> Unit, burmese: Boolean) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 40.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(64.dp).meloGlass(RoundedCornerShape(20.dp), MeloGlassKind.Control),
            contentAlignment = Alignment.Center,
        ) {
            ChatGlyph("chat", Modifier.size(24.dp), tint = MaterialTheme.colorScheme.primary)
        }
        Text(
            chatInboxText(burmese, "No conversations yet", "စကားဝိုင်းများ မရှိသေးပါ။"),
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
        )
        Text(
            text =
                if (filters != ChatFilters()) {
                    chatInboxText(
                        burmese,
                        "No conversations match these filters. Try another category or status.",
                        "စစ်ထုတ်မှုနှင့် ကိုက်ညီသော စကားဝိုင်း မရှိပါ။",
                    )
                } else {
                    chatInboxText(
                        burmese,
                        "Create a support request to contact the Melo team. Your request has its own receipt and replies.",
                        "Melo အဖွဲ့ထံ အကူအညီတောင်းခံပါ။",
                    )
                },
            modifier = Modifier.widthIn(max = 280.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // ChatInboxScreen wires this action to its onNewConversation callback, the same one used
        // by the header button.
        StudioPrimaryAction(
            label = chatInboxText(burmese, "Create support request", "အကူအညီတောင်းခံရန်"),
            onClick = onCreateRequest,
            icon = {},
            shape = CircleShape,
        )
    }
}

/**
 * The summary chips show the applied category label or "All categories", and the status, and each
 * is highlighted only when that filter is set.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.ChatFilterChips(
    filters: ChatFilters,
    draftFilters: MutableState<ChatFilters>,
    burmese: Boolean,
    showFilterSheet: MutableState<Boolean>,
) {
    // Either chip opens the filter sheet, seeded with the current filters.
    ChatFilterChip(
        filters.category?.let(::chatCategoryLabel) ?: chatInboxText(burmese, "All categories", "အမျိုးအစားအားလုံး"),
        selected = filters.category != null,
        onClick = {
            draftFilters.value = filters
            showFilterSheet.value = true
        },
        modifier = Modifier.testTag("chat-category-filter"),
    )
    // The status text is capitalized from the raw value, so "waiting" shows as "Waiting". A null
    // status shows the "All statuses" text.
    ChatFilterChip(
        filters.status?.replaceFirstChar { it.uppercase() } ?: chatInboxText(burmese, "All statuses", "အခြေအနေအားလုံး"),
        selected = filters.status != null,
        onClick = {
            draftFilters.value = filters
            showFilterSheet.value = true
        },
        modifier = Modifier.testTag("chat-status-filter"),
    )
}

/**
 * The rendered state is updated with openThreadId before the host is notified. The copy is made
 * from the state captured when the row was composed.
 */
private fun selectThread(
    onStateChange: (GrowthRenderedUiState) -> Unit,
    state: GrowthRenderedUiState,
    thread: ChatThread,
    onThreadSelected: (String) -> Unit,
) {
    onStateChange(state.copy(openThreadId = thread.id))
    onThreadSelected(thread.id)
}

// Filter chip rows for chat category and status, and the handler that applies
// the chosen filters and collapses the filter panel.
@Composable
private fun FlowRowScope.categoryChips(
    filters: MutableState<ChatFilters>,
    isZawgyi: Boolean,
) {
    // The leading null is the "All" option, and choosing it clears the category. The resulting
    // test tags are, for example, "filter-category-all" and "filter-category-ai".
    val options = listOf<String?>(null, "distribution", "studio", "finance", "ai")
    options.forEach { option ->
        val chipValue: String? = option
        val chipLabel = chipValue?.let { chatCategoryLabel(it) } ?: chatInboxText(isZawgyi, "All", "\u1021\u102c\u1038\u101c\u102f\u1036\u1038")
        // The click handler reads the current filters when invoked, not when composed.
        val onClick = remember(filters, chipValue) {
            { updateFilters(filters, readFilters(filters).copy(category = chipValue)) }
        }
        // A chip is selected when the holder's category equals its value. If the category is not
        // one of the listed options, no chip in the group is selected.
        ChatFilterOption(
            chipLabel,
            readFilters(filters).category == chipValue,
            onClick,
            Modifier.testTag("filter-category-${chipValue?.let { it } ?: "all"}"),
            chipValue,
        )
    }
}

@Composable
private fun FlowRowScope.statusChips(
    filters: MutableState<ChatFilters>,
    isZawgyi: Boolean,
) {
    // As with categories, the null option clears the status and is tagged "filter-status-all".
    val options = listOf<String?>(null, "open", "waiting", "resolved", "closed")
    options.forEach { option ->
        val chipValue: String? = option
        // Locale.ROOT keeps capitalization independent of the device locale, so "open" always
        // becomes "Open".
        val chipLabel = option?.replaceFirstChar { char ->
            char.uppercase(Locale.ROOT)
        } ?: chatInboxText(isZawgyi, "All", "\u1021\u102c\u1038\u101c\u102f\u1036\u1038")
        val onClick = remember(filters, chipValue) {
            { updateFilters(filters, readFilters(filters).copy(status = chipValue)) }
        }
        ChatFilterOption(
            chipLabel,
            readFilters(filters).status == chipValue,
            onClick,
            Modifier.testTag("filter-status-${chipValue?.let { it } ?: "all"}"),
        )
    }
}

/**
 * The filters are read from the holder at click time, so the latest chip changes are reported. The
 * sheet is hidden after onApply returns.
 */
private fun applyAndClose(
    onApply: (ChatFilters) -> Unit,
    filters: MutableState<ChatFilters>,
    expanded: MutableState<Boolean>,
) {
    onApply(readFilters(filters))
    writeShowFilters(expanded, false)
}

/**
 * Returns myText when my is true, otherwise the English text.
 */
private fun chatInboxText(my: Boolean, en: String, myText: String): String = if (my) myText else en

/**
 * The whole ChatFilters value is replaced, so every composable that reads this holder recomposes
 * with the new selection.
 */
private fun updateFilters(state: androidx.compose.runtime.MutableState<ChatFilters>, value: ChatFilters) {
    state.value = value
}

/**
 * The inbox rows, or the empty state when there are none, then a load-more button while more pages
 * exist. Selecting a row marks it in the rendered state before onThreadSelected runs.
 */
@Composable
private fun ChatThreadList(
    threads: List<ChatThread>,
    renderedState: GrowthRenderedUiState,
    onRenderedStateChanged: (GrowthRenderedUiState) -> Unit,
    onThreadSelected: (String) -> Unit,
    onNewConversation: () -> Unit,
    hasMore: Boolean,
    loadingMore: Boolean,
    onLoadMore: () -> Unit,
    isMy: Boolean,
) {
    // ChatInboxScreen shows its own empty state before calling this, so this branch matters only
    // to other callers. It passes default filters, which always selects the first-use message.
    if (threads.isEmpty()) {
        ChatInboxEmptyState(ChatFilters(), onNewConversation, isMy)
        return
    }
    Column(Modifier.fillMaxWidth()) {
        // A divider is drawn before every row except the first, so it appears only between rows.
        threads.forEachIndexed { index, thread ->
            if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            // Each row has a minimum height of 72dp and a test tag built from its id. A tap
            // records the open thread and then notifies the host through selectThread.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 72.dp)
                    .testTag("chat-${thread.id}")
                    .clickable { selectThread(onRenderedStateChanged, renderedState, thread, onThreadSelected) }
                    .padding(vertical = 14.dp),
            ) {
                // A missing category falls back to the "chat" glyph.
                ChatGlyph(thread.category ?: "chat", Modifier.size(24.dp))
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            thread.subject,
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.weight(1f),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // The time label turns primary-colored for unread threads, and the preview
                        // line below turns to onSurface.
                        Text(
                            chatTime(thread.updatedAt),
                            style = MaterialTheme.typography.labelSmall,
                            color = if (thread.unread) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // A blank or null preview hides the whole line. The sender is "You" only when
                    // previewAuthor is "creator", and any other value, including null, is shown as
                    // the Melo team. For example, the line reads "You: thanks".
                    thread.preview?.takeIf { it.isNotBlank() }?.let { preview ->
                        val sender = if (thread.previewAuthor == "creator") chatInboxText(isMy, "You", "သင်") else chatInboxText(isMy, "Melo team", "Melo အဖွဲ့")
                        Text(
                            "$sender: $preview",
                            style = MaterialTheme.typography.bodyMedium,
                            color = if (thread.unread) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The context text sits beside the status pill, which draws nothing when
                        // the status is null.
                        Text(thread.context, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        ChatStatus(thread.status)
                    }
                }
            }
        }
        // The button is disabled while loadingMore is true, so repeated taps cannot call
        // onLoadMore again while a page is loading. Its label switches to the loading text during
        // that time.
        if (hasMore) {
            TextButton(onClick = onLoadMore, enabled = !loadingMore, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                Text(
                    if (loadingMore) chatInboxText(isMy, "Loading…", "ရယူနေသည်…")
                    else chatInboxText(isMy, "Load more conversations", "နောက်ထပ် စကားဝိုင်းများ ရယူရန်"),
                )
            }
        }
    }
}
