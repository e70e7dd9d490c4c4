/*
 * Holds the inbox as an immutable value, where every change returns a new copy built from server
 * pages plus local read marks. loaded checks that a page matches the selected category and the
 * 90-day window. It then replaces or appends rows and reapplies local reads only while the page's
 * asOf snapshot is unchanged. read and rollbackRead bracket a single read request, while
 * markAllStarted and markAllFinished bracket mark-all; unreadCount subtracts local reads from the
 * server total.
 */
package com.garrimex.mobile.feature.companion

data class NotificationInboxState(
    val category: String = "all",
    val items: List<Notification> = emptyList(),
    val page: PageMeta? = null,
    val scope: NotificationInboxScope? = null,
    val serverUnread: Int? = null,
    val categoryCounts: Map<String, Int> = emptyMap(),
    val acknowledged: Set<String> = emptySet(),
    val allAcknowledged: Boolean = false,
    val markAllPending: Boolean = false,
    val markAllFailed: Boolean = false,
    val readFailed: String? = null,
    val markAllExpired: Boolean = false,
) {
    val windowApplied: Boolean get() = scope?.windowDays == 90
    /**
     * Null until a page supplies a total, and allAcknowledged forces 0; for example, 5 unread with
     * 2 acknowledged gives 3, and 1 with 3 acknowledged clamps to 0.
     */
    val unreadCount: Int? get() = serverUnread?.let { if (allAcknowledged) 0 else (it - acknowledged.size).coerceAtLeast(0) }

    fun loaded(value: NotificationPage): NotificationInboxState {
        // A failed require throws IllegalArgumentException, and "all" is the only category that
        // accepts a page without a scope.
        require(value.scope?.category == category || category == "all" && value.scope == null) {
            "Inbox category is unavailable on this server"
        }
        require(value.scope == null || value.scope?.windowDays == 90) { "Inbox window was not applied" }
        // Local acknowledgements only carry over while the server snapshot is unchanged.
        val sameSnapshot = page?.asOf == value.page.asOf
        val knownAcknowledged = if (sameSnapshot) acknowledged else emptySet()
        val knownAllAcknowledged = sameSnapshot && allAcknowledged
        // Pages after the first are appended, and the set keeps the earlier copy of any repeated
        // id; page 1 replaces the list outright.
        val merged = if (value.page.currentPage > 1) {
            val seen = mutableSetOf<String>()
            (items + value.items).filter { seen.add(it.id) }
        } else {
            value.items
        }
        // Readmarks from the server win, and only rows without one get "local".
        return copy(
            items = merged.map { row ->
                if (knownAllAcknowledged || row.id in knownAcknowledged) row.copy(readAt = row.readAt ?: "local") else row
            },
            page = value.page,
            scope = value.scope,
            serverUnread = value.allUnreadCount,
            categoryCounts = value.categoryCounts,
            acknowledged = knownAcknowledged,
            allAcknowledged = knownAllAcknowledged,
            markAllFailed = sameSnapshot && markAllFailed,
            markAllExpired = sameSnapshot && markAllExpired,
        )
    }

    fun read(id: String): NotificationInboxState {
        // An unknown id or an already read row returns the same instance, so acknowledged gains no
        // id.
        if (items.none { it.id == id && !it.read }) return this
        return copy(
            items = items.map { if (it.id == id) it.copy(readAt = "local") else it },
            acknowledged = acknowledged + id,
            readFailed = null,
        )
    }

    /**
     * Once mark-all has succeeded, nothing is undone, and readFailed keeps the id only if that row
     * is still listed.
     */
    fun rollbackRead(id: String): NotificationInboxState {
        // Only rows marked read locally ("local") are rolled back; server-confirmed reads stay.
        if (allAcknowledged || items.any { it.id == id && it.readAt != null && it.readAt != "local" }) return this
        return copy(
            items = items.map { if (it.id == id) it.copy(readAt = null) else it },
            acknowledged = acknowledged - id,
            readFailed = id.takeIf { target -> items.any { it.id == target } },
        )
    }

    /**
     * Repeated calls while a request is pending change nothing, and starting a new one clears the
     * last failure.
     */
    fun markAllStarted(): NotificationInboxState =
        if (markAllPending) this else copy(markAllPending = true, markAllFailed = false)

    /**
     * On success, allAcknowledged makes unreadCount 0 and survives a reload of the same snapshot;
     * on failure, the rows stay as they were.
     */
    fun markAllFinished(success: Boolean): NotificationInboxState = if (success) {
        copy(items = items.map { it.copy(readAt = it.readAt ?: "local") }, allAcknowledged = true, markAllPending = false, markAllFailed = false)
    } else {
        copy(markAllPending = false, markAllFailed = true)
    }
}
