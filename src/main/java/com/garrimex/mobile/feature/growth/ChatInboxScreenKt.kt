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
