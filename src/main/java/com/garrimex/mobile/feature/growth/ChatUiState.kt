package com.garrimex.mobile.feature.growth

data class ChatUiState(
    val openThreadId: String? = null,
    val requestGeneration: Long = 0,
    val pages: Map<String, CursorPage<ChatMessage>> = emptyMap(),
    val scrollAnchors: Map<String, Int> = emptyMap(),
    val draft: String = "",
) {
    /**
     * Bumping the generation makes receive discard pages still in flight from any earlier open,
     * even of the same thread.
     */
    fun open(id: String) = copy(openThreadId = id, requestGeneration = requestGeneration + 1)

    // Pages for a thread that is no longer open, or from an older request, are dropped.
    fun receive(id: String, generation: Long, page: CursorPage<ChatMessage>) =
        if (id == openThreadId && generation == requestGeneration) copy(pages = pages + (id to page)) else this
}
