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
