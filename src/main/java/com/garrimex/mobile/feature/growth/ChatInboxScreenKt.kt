package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.meloGlass
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import androidx.compose.runtime.remember
import java.util.Locale

/**
 * Empty inbox content: the icon, a title, a hint that depends on whether filters are set, and a
 * button to create a support request.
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
        StudioPrimaryAction(
            label = chatInboxText(burmese, "Create support request", "အကူအညီတောင်းခံရန်"),
            onClick = onCreateRequest,
            icon = {},
            shape = CircleShape,
        )
    }
}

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
        localeSwapAnimating = true,
        onSelected = {
            draftFilters.value = filters
            showFilterSheet.value = true
        },
        modifier = Modifier.testTag("chat-category-filter"),
    )
    // The raw status string is shown with only its first character uppercased, for example "open"
    // becomes "Open", and it is not translated when burmese is set. A null status means no status
    // filter and shows the "All statuses" label.
    ChatFilterChip(
        filters.status?.replaceFirstChar { it.uppercase() } ?: chatInboxText(burmese, "All statuses", "အခြေအနေအားလုံး"),
        selected = filters.status != null,
        localeSwapAnimating = true,
        onSelected = {
            draftFilters.value = filters
            showFilterSheet.value = true
        },
        modifier = Modifier.testTag("chat-status-filter"),
    )
}

/**
 * Marks the thread as selected locally, then passes its id to the caller.
 */
private fun selectThread(
    onStateChange: (GrowthRenderedUiState) -> Unit,
    state: GrowthRenderedUiState,
    thread: ChatThread,
    onThreadSelected: (String) -> Unit,
) {
    // The selected thread id goes into the rendered state before onThreadSelected runs, so the new
    // state is passed on before the caller is notified.
    onStateChange(state.copy(selectedThreadId = thread.id))
    onThreadSelected(thread.id)
}

// Filter chip rows for chat category and status, and the handler that applies
// the chosen filters and collapses the filter panel.
@Composable
private fun FlowRowScope.categoryChips(
    filters: MutableState<ChatFilters>,
    isZawgyi: Boolean,
) {
    // The null option is the "All" chip; choosing it clears the category filter, and its test tag
    // ends in "all".
    val options = listOf<String?>(null, "distribution", "studio", "finance", "ai")
    options.forEach { option ->
        val chipValue: String? = option
        val chipLabel = chipValue?.let { chatCategoryLabel(it) } ?: localizedText(isZawgyi, "All", "\u1021\u102c\u1038\u101c\u102f\u1036\u1038")
        // The click handler reads the current filters when invoked, not when composed.
        val onClick = remember(filters, chipValue) {
            { updateFilters(filters, selectedFilters(filters).copy(category = chipValue)) }
        }
        ChatFilterOption(
            chipLabel,
            selectedFilters(filters).category == chipValue,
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
    // As with categories, null clears the status filter rather than matching a status.
    val options = listOf<String?>(null, "open", "waiting", "resolved", "closed")
    options.forEach { option ->
        val chipValue: String? = option
        // Capitalises only the first character with Locale.ROOT, so "waiting" shows as "Waiting"
        // whatever the device locale.
        val chipLabel = option?.replaceFirstChar { char ->
            char.uppercase(Locale.ROOT)
        } ?: localizedText(isZawgyi, "All", "\u1021\u102c\u1038\u101c\u102f\u1036\u1038")
        val onClick = remember(filters, chipValue) {
            { updateFilters(filters, selectedFilters(filters).copy(status = chipValue)) }
        }
        ChatFilterOption(
            chipLabel,
            selectedFilters(filters).status == chipValue,
            onClick,
            Modifier.testTag("filter-status-${chipValue?.let { it } ?: "all"}"),
        )
    }
}

private fun applyAndClose(
    onApply: (ChatFilters) -> Unit,
    filters: MutableState<ChatFilters>,
    expanded: MutableState<Boolean>,
) {
    // The current selection is passed on before the panel collapses.
    onApply(selectedFilters(filters))
    setExpanded(expanded, false)
}
