/*
 * Holds one page of notifications with paging data, plus an optional scope, unread total and
 * category counts.
 */
package com.garrimex.mobile.feature.companion

data class NotificationPage(
    val items: List<Notification>,
    val page: PageMeta,
    val scope: NotificationInboxScope? = null,
    val allUnreadCount: Int? = null,
    val categoryCounts: Map<String, Int> = emptyMap(),
)
