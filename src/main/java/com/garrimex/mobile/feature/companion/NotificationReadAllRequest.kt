/*
 * Describes a request to mark notifications read, optionally limited by a day window or snapshot.
 */
package com.garrimex.mobile.feature.companion

data class NotificationReadAllRequest(
    val windowDays: Int?,
    val snapshot: String? = null,
    val category: String = "all",
    val pageSize: Int = 25,
)
