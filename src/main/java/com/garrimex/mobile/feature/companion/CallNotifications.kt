/*
 * Forwards page, pageSize, the unread flag and snapshot in declared order to notifications,
 * returning its result unmapped.
 */
package com.garrimex.mobile.feature.companion

suspend fun CompanionApi.callNotifications(
    page: Int,
    pageSize: Int,
    unread: Boolean,
    snapshot: String,
): CompanionResult<NotificationPage> = notifications(page, pageSize, unread, snapshot)
