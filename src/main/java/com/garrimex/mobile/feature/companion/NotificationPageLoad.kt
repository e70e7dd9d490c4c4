/*
 * Loads one notification page, from unread notifications or from the inbox by category, and
 * installs it only if the request is still current. Version counters decide whether this result
 * may also set the unread count.
 */
package com.garrimex.mobile.feature.companion

internal suspend fun CompanionScreenModel.notificationPageLoad(
    request: CompanionState,
    requestGeneration: Long,
    requestVersion: Long,
    resultVersion: Long,
) {
    val page = if (request.notificationUnread) {
        repository.notifications(request.notificationPage, unread = true)
    } else {
        repository.inbox(request.notificationPage, request.inbox.category)
    }
    if (
        !runCurrentRequest(
            requestGeneration,
            requestVersion,
            request,
        )
    ) {
        return
    }
    update {
        val inboxWindow = it.inbox.loaded(page)
        // The comparison uses >=, so an equal version is accepted again. An older version still
        // replaces the items but keeps the previous unread count.
        val newerInboxAccepted = resultVersion >= notificationAcceptedVersion
        notificationInstalledInboxVersion = resultVersion
        if (newerInboxAccepted) {
            notificationAcceptedVersion = resultVersion
            notificationSummaryCached = true
            notificationCountFromInbox = true
        }
        it.copy(
            inbox = inboxWindow,
            notificationPageFailure = null,
            notifications = LoadState.Data(inboxWindow.items, page.page),
            notificationUnreadCount = if (newerInboxAccepted) {
                // This is null when the window was not applied, which clears the count.
                inboxWindow.takeIf { window -> window.windowApplied }?.unreadCount
            } else {
                it.notificationUnreadCount
            },
        )
    }
}
