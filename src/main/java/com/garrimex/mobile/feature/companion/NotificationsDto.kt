/*
 * Serializable wrapper that holds the list of notifications under an items field.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.Serializable

@Serializable internal data class NotificationsDto(val items: List<NotificationDto>)
