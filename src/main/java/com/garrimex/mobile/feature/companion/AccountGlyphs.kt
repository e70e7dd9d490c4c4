/*
 * Gathers the icons of the account screens in one object, so a screen asks for a glyph by name and
 * the choice of Material icon is made in one place.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Glyphs of the account screens, standing in with Material outlined icons.
 */
object AccountGlyphs {
    /**
     * Each is a getter with no backing field, so the icon is read from Icons on every access.
     */
    val x: ImageVector get() = Icons.Outlined.Close
    val edit: ImageVector get() = Icons.Outlined.Edit
    val info: ImageVector get() = Icons.Outlined.Info
    val shield: ImageVector get() = Icons.Outlined.Shield
    val arrowRight: ImageVector get() = Icons.AutoMirrored.Outlined.ArrowForward
    val globe: ImageVector get() = Icons.Outlined.Language
    val check: ImageVector get() = Icons.Outlined.Check
}
