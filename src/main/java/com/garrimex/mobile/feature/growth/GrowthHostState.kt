package com.garrimex.mobile.feature.growth

import kotlinx.serialization.json.Json

internal val growthHostStateJson = Json {
    // Writes defaults and nulls, so every field is encoded.
    encodeDefaults = true
    explicitNulls = true
}

/**
 * On a duplicate id, the earlier item is kept. The cursor stays this page's.
 */
private fun CursorPage<ChatMessage>.appendNewer(newer: CursorPage<ChatMessage>): CursorPage<ChatMessage> =
    CursorPage(items.plus(newer.items).distinctBy { it.id }, nextCursor)
