package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * The inbox's applied filters as two chips (category, status) and the conversation count; either
 * chip opens the filter sheet.
 */
@Composable
fun ChatFilterBar(
    filters: ChatFilters,
    totalCount: Int?,
    isMy: Boolean,
    onOpenFilters: () -> Unit,
) {
    fun t(en: String, my: String) = if (isMy) my else en
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(
                selected = filters.category != null,
                onClick = onOpenFilters,
                label = { Text(filters.category?.let(::chatCategoryLabel) ?: t("All categories", "အမျိုးအစားအားလုံး")) },
                modifier = Modifier.testTag("chat-category-filter"),
            )
            FilterChip(
                selected = filters.status != null,
                onClick = onOpenFilters,
                label = { Text(filters.status?.replaceFirstChar { it.uppercase() } ?: t("All statuses", "အခြေအနေအားလုံး")) },
                modifier = Modifier.testTag("chat-status-filter"),
            )
        }
        // A null count shows the generic heading instead of a number.
        Text(
            totalCount?.let { conversationCount(it, isMy) } ?: t("Recent conversations", "လတ်တလော စကားဝိုင်းများ"),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
