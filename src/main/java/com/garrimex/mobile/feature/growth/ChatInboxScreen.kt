package com.garrimex.mobile.feature.growth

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
    val isMy = LocalMeloStrings.current.locale == "my"

    // Picks the Myanmar text when the "my" locale is active, otherwise the English one.
    fun t(en: String, my: String): String = if (isMy) my else en

    // Loaded threads; empty until the state holds content.
    val threads = (state as? GrowthContentState.Content)?.value ?: emptyList()

    var filterOpen by remember { mutableStateOf(false) }
    // Keyed on filters, so the draft follows newly applied filters from the host.
    var draft by remember(filters) { mutableStateOf(filters) }
    var previewTotal by remember { mutableStateOf<Int?>(null) }
    var countFailed by remember { mutableStateOf(false) }
    // Bumped to request a fresh match count for the same draft.
    var countRetry by remember { mutableStateOf(0) }

    // While the filter sheet is open, asks the host how many threads match the draft.
    // A missing contract or a null result counts as a failed count.
    LaunchedEffect(filterOpen, draft, countRetry) {
        if (!filterOpen) return@LaunchedEffect
        // Cleared before each request so the summary never shows the previous draft's count while
        // the new one loads.
        previewTotal = null
        countFailed = false
        try {
            val total = previewCount?.invoke(draft)
            // A count that returns after the draft changed or the sheet closed is dropped here, so
            // a stale result never overwrites the newer request's state.
            currentCoroutineContext().ensureActive()
            previewTotal = total
            countFailed = total == null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            countFailed = true
        }
    }

    Column(modifier = modifier.fillMaxSize()) {
        ChatHeader(
            t("Conversations", "\u1005\u1000\u102c\u1038\u101d\u102d\u102f\u1004\u103a\u1038\u1019\u103b\u102c\u1038"),
            onBack,
        ) {
            Button(onClick = onNewConversation) {
                Text(t("New conversation", "စကားပြောအသစ်ဖွင့်မည်"))
            }
        }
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
            ChatFilterBar(
                filters = filters,
                totalCount = totalCount,
                isMy = isMy,
                onOpenFilters = {
                    draft = filters
                    filterOpen = true
                },
            )
            ChatThreadList(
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

    if (filterOpen) {
        // Dismissing the modal drops the draft without calling onFiltersChanged.
        SupportModal({ filterOpen = false }) {
            FilterSummary(
                draft = draft,
                provisionalCount = previewTotal,
                countFailed = countFailed,
                isMy = isMy,
                onRetryCount = { countRetry++ },
            )
            ChatFiltersForm(draft = draft, onDraftChange = { draft = it }, isMy = isMy)
            Button(
                onClick = {
                    onFiltersChanged(draft)
                    filterOpen = false
                },
            ) {
                Text(t("Apply filters", "စစ်ထုတ်ချက်အသုံးပြုမည်"))
            }
            // Resets only the draft. The host's filters stay unchanged until Apply is pressed.
            Button(onClick = { draft = ChatFilters() }) {
                Text(t("Reset filters", "စစ်ထုတ်ချက်ပြန်စမည်"))
            }
        }
    }
}

/**
 * Thin accessors over MutableState. Reading value inside a composable subscribes that scope to
 * recomposition, and each write schedules recomposition of those readers.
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
 * Icon-only round create button, tagged "chat-create" so UI tests can find it.
 */
@Composable
private fun CreateSupportButton(showSupportLabel: Boolean, onClick: () -> Unit) {
    // The label is empty, so the glyph's description is the button's only accessible text. Zero
    // padding keeps the 22dp glyph centred in the 48dp circle.
    StudioPrimaryAction(
        "",
        onClick,
        Modifier
            .size(48.dp)
            .testTag("chat-create"),
        leadingIcon = {
            ChatGlyph(
                "plus",
                Modifier.size(22.dp),
                chatInboxScreenText(showSupportLabel, "Create support request", "\u1021\u1000\u1030\u1021\u100a\u102e\u1010\u1031\u102c\u1004\u103a\u1038\u1001\u1036\u101b\u1014\u103a"),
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
            // weight(1f) lets the title take the free width and pushes the close button to the
            // end.
            Text(                chatInboxText(my, "Filter conversations", "စကားဝိုင်း စစ်ထုတ်ရန်"),
                style = MeloTypography.sheetTitle,
                modifier = Modifier.weight(1f),
            )
            // Closing only hides the sheet. The filter selection in filters is left as it is.
            GrowthSheetClose(                contentDescription = chatInboxText(my, "Close filters", "ပိတ်ရန်"),
                onClicked = { sheetVisible.value = false },
            )
        }
        // With weight(1f) under the 560dp cap, only the chip groups scroll, so the title row and
        // the action row stay visible.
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
                    // The FlowRow scope is passed so the chips are emitted as items of this row.
                    categoryChips(filters, my, this)
                }
            }

            Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                GrowthSheetFieldLabel(chatInboxText(my, "Status", "အခြေအနေ"))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    statusChips(filters, my, this)
                }
            }

            if (showError.value) {
                // Retry only increments retryCount. No count is requested in this function.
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
                    // This draws a 1dp line across the row's top edge, above the 12dp top padding,
                    // to separate the actions from the scrolling content.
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
            // Clear resets filters to a fresh ChatFilters() but keeps the sheet open and does not
            // call onShow.
            GrowthSheetSecondary(                text = chatInboxText(my, "Clear", "ရှင်းရန်"),
                onClick = { filters.value = ChatFilters() },
                modifier = Modifier.width(110.dp),
            )
            // The primary button stays disabled while countState is null and shows the loading
            // label. Once a count arrives, it reads "Show" followed by the conversation count.
            GrowthSheetPrimary(                text = countState.value?.let { "${chatInboxText(my, "Show", "ပြရန်")} ${conversationCount(it, my)}" } ?: chatInboxText(my, "Loading count…", "ရယူနေသည်…"),
                onClick = { onShowClicked(onShow, filters, sheetVisible) },
                enabled = countState.value != null,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * A selectable chip announced as a radio button. Choosing among siblings is left to the caller's
 * selected flag and onClick.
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
    Box(
        modifier = Modifier
            // Keeps a 48dp touch target while the visible chip is laid out 36dp tall.
            .layout { measurable, constraints ->
                val touchHeight = 48.dp.roundToPx()
                val chipHeight = 36.dp.roundToPx()
                // Width is the content's widest natural width at the touch height, kept within the
                // incoming constraints.
                val width = measurable.maxIntrinsicWidth(touchHeight)
                    .coerceIn(constraints.minWidth, constraints.maxWidth)
                // Measured at least 48dp wide so the touch target is never narrower than it is
                // tall. For example, 30px of content at 48px is measured 48px wide, unless
                // maxWidth is smaller.
                val measureWidth = width.coerceAtLeast(touchHeight).coerceAtMost(constraints.maxWidth)
                val placeable = measurable.measure(
                    constraints.copy(
                        minWidth = measureWidth,
                        minHeight = touchHeight,
                        maxHeight = touchHeight,
                    ),
                )
                // Reports only the 36dp chip height so neighbours space by the visible chip. The
                // 48dp box is placed at (36 - 48) / 2 = -6dp, so it overhangs 6dp above and below.
                // The x offset turns negative when the measured width exceeds the reported one,
                // keeping it centred.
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
            if (glyph != null) {
                ChatGlyph(
                    name = glyph,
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
 * "ai" gets a fixed label; otherwise the first character is uppercased, so "jazz" becomes "Jazz".
 */
fun chatCategoryLabel(value: String): String = when {
    value == "ai" -> "Melo AI"
    value.isEmpty() -> value
    else -> value.replaceFirstChar { it.uppercase() }
}

@Composable
fun ChatStatus(status: String?) {
    // A null status renders nothing at all.
    if (status == null) return
    // "closed" and any unrecognised status share the same muted color.
    val color = when (status) {
        "open" -> MaterialTheme.colorScheme.primary
        "waiting" -> Color(0xFFFF9F43)
        "resolved" -> DarkStudioPalette.Success
        "closed" -> MaterialTheme.colorScheme.onSurfaceVariant
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    // The background is the status color at 12% alpha, while the label uses it at full strength.
    Surface(shape = CircleShape, color = color.copy(alpha = 0.12f)) {
        // Only the first character is uppercased, so "waiting" becomes "Waiting" and an empty
        // status stays empty.
        val statusLabel = status.replaceFirstChar { char -> char.uppercase() }
        Text(statusLabel, modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = color, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
fun chatTime(value: String): String {
    val timeZone = TimeZone.currentSystemDefault()
    // Today is taken in the same system zone that is passed along, so both dates are compared in
    // one zone.
    val today = Clock.System.now().toLocalDateTime(timeZone).date.toString()
    val strings = LocalMeloStrings.current
    return supportMessageTimeLabel(value, today, timeZone, strings.locale)
}

/**
 * When my is true, one fixed suffix is used for every count. Otherwise only exactly 1 takes the
 * singular, so 0 gives "0 conversations".
 */
fun conversationCount(count: Int, my: Boolean) = if (my) "$count စကားဝိုင်းများ" else "$count ${if (count == 1) "conversation" else "conversations"}"

@Composable
private fun ChatFilterChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    glyph: String? = null,
    trailing: Boolean = false,
) {
    // The minimum height keeps the chip at least 48dp tall whatever its label size.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        modifier = modifier.heightIn(min = 48.dp),
        leadingIcon = glyph?.let {
            {
                ChatGlyph(
                    value = it,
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
