package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import java.util.Locale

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
