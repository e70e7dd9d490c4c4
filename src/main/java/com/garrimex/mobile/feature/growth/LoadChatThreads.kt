/*
 * Asks operations for chat threads matching the filters, always passing 1 alongside them.
 */
package com.garrimex.mobile.feature.growth

internal suspend fun loadChatThreads(operations: GrowthSupportOperations, filters: ChatFilters): PromotionLibraryChat =
    operations.chatThreads(filters, 1)
