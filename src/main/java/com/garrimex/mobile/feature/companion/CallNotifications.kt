package com.garrimex.mobile.feature.companion

/**
 * The unread flag and snapshot reach notifications untouched, in the same argument order.
 */
suspend fun Phase1Api.callNotifications(
    page: Int,
    pageSize: Int,
    unread: Boolean,
    snapshot: String,
): Phase1Result<NotificationPage> = notifications(page, pageSize, unread, snapshot)
