package com.garrimex.mobile.feature.companion

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Glyphs of the notification and release screens, standing in with Material outlined icons.
 */
object NotificationGlyphs {
    val settings: ImageVector get() = Icons.Outlined.Settings
    val link: ImageVector get() = Icons.Outlined.Link
    val copy: ImageVector get() = Icons.Outlined.ContentCopy
    val delete: ImageVector get() = Icons.Outlined.Delete
    val bell: ImageVector get() = Icons.Outlined.Notifications
    val megaphone: ImageVector get() = Icons.Outlined.Campaign
}
