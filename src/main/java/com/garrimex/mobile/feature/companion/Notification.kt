/*
 * Holds one inbox notification with its kind, text, timestamps, and an optional category, action
 * link and typed event.
 */
package com.garrimex.mobile.feature.companion

/** One notifications-inbox notification. */
data class Notification(
    val id: String,
    val kind: NotificationKind,
    val title: String,
    val body: String,
    val readAt: String?,
    val createdAt: String,
    val category: String? = null,
    val actionUrl: String? = null,
    /** typed event fields, if any */
    val event: NotificationEvent? = null,
) {
    /**
     * True exactly when readAt is non-null.
     */
    val read: Boolean get() = readAt != null
}
