package com.garrimex.mobile.feature.growth

/**
 * Restorable Chat screen state: the open thread, the scroll anchor per
 * thread, and the next-page cursor per thread. Message bodies are not
 * saved; restored pages start empty.
 */
data class ChatSnapshot(
    val openThreadId: String?,
    val scrollAnchors: Map<String, Int>,
    val cursors: Map<String, String?>,
) {
    companion object {
        /**
         * Only each page's nextCursor is kept. A thread whose cursor is null still keeps its key.
         */
        fun save(state: ChatUiState): ChatSnapshot = ChatSnapshot(
            openThreadId = state.openThreadId,
            scrollAnchors = state.scrollAnchors,
            cursors = state.pages.mapValues { it.value.nextCursor },
        )

        /**
         * Each saved thread comes back as an empty page holding its saved cursor. Scroll anchors
         * pass through unchanged.
         */
        fun restore(snapshot: ChatSnapshot): ChatUiState = ChatUiState(
            openThreadId = snapshot.openThreadId,
            pages = snapshot.cursors.mapValues { CursorPage(emptyList(), it.value) },
            scrollAnchors = snapshot.scrollAnchors,
        )
    }
}
