package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.DarkStudioPalette

/**
 * Search across releases, tracks, help and documents: the query box, the results of the current
 * page, and the paging controls. Each result reports its [SearchAction].
 */
@Composable
internal fun SearchScreen(
    query: String,
    state: LoadState<List<SearchResult>>,
    text: String,
    onQuery: (String) -> Unit,
    onSearch: () -> Unit,
    onAction: (SearchAction) -> Unit,
    onLoadNext: (Int) -> Unit,
    pagedFailure: CompanionFailure?,
    onRetryPaged: () -> Unit,
) {
    val my = text == "my"
    Column(Modifier.testTag("search"), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        OutlinedTextField(
            value = query,
            onValueChange = onQuery,
            label = { Text(if (my) "ရှာဖွေရန်" else "Search releases, tracks and help") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSearch() }),
            modifier = Modifier.fillMaxWidth().testTag("search-query"),
        )
        when (state) {
            LoadState.Idle -> Text(
                if (my) "ရှာဖွေလိုသည့် စကားလုံးကို ရိုက်ထည့်ပါ။" else "Type to search.",
                color = DarkStudioPalette.secondaryText,
            )
            LoadState.Loading -> StudioLoadingContent(3)
            is LoadState.Error -> {
                Text(if (my) "ရှာဖွေမှု မအောင်မြင်ပါ။" else "Search failed.", color = MaterialTheme.colorScheme.error)
                StudioTextAction(if (my) "ထပ်ကြိုးစားရန်" else "Retry", onRetryPaged)
            }
            is LoadState.Data -> {
                if (state.items.isEmpty()) {
                    Text(if (my) "ရလဒ် မရှိပါ။" else "No results.", color = DarkStudioPalette.secondaryText)
                }
                state.items.forEach { result -> UnifiedResultItem(result, onAction) }
                if (pagedFailure != null) StudioPagedFailureNotice(pagedFailure, onRetryPaged)
                StudioPagingControls(
                    state.page,
                    onPrevious = { state.page?.let { onLoadNext(it.currentPage - 1) } },
                    onNext = { state.page?.let { onLoadNext(it.currentPage + 1) } },
                )
            }
        }
    }
}
