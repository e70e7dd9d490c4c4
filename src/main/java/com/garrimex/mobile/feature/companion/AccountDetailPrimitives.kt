/*
 * Compose building blocks for account detail screens, all drawn with the shared dark studio
 * palette. The scaffold is a padded column that stacks an optional subtitle, the caller's content,
 * any error lines, an optional message and an optional full-width primary action, in that order.
 * The reference note and the notice are standalone bordered cards. The notice swaps its tints to
 * the error color when marked destructive.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.StudioPrimitiveSpec

/**
 * The action button appears only when actionLabel is non-null. actionEnabled and onAction are
 * passed straight to it, so the defaults give a live button that does nothing when clicked.
 */
@Composable
internal fun AccountDetailScaffold(
    title: String,
    section: String,
    subtitle: String,
    actionLabel: String? = null,
    actionEnabled: Boolean = true,
    onAction: () -> Unit = {},
    onBack: () -> Unit,
    errors: Collection<String> = emptyList(),
    message: String? = null,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = StudioPrimitiveSpec.screenGutter, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A blank subtitle, such as "" or "  ", is skipped entirely rather than left as an empty
        // row taking up the 12dp spacing.
        if (subtitle.isNotBlank()) {
            Text(
                text = subtitle,
                color = DarkStudioPalette.secondaryText,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        content()
        // Feedback goes below the caller's content, in the collection's iteration order, one line
        // per entry. An empty collection adds nothing.
        errors.forEach { AccountInlineMessage(it, error = true) }
        message?.let { AccountInlineMessage(it) }
        // Placed last, so the button stays under every error and message line.
        actionLabel?.let { label ->
            StudioPrimaryAction(
                label = label,
                onClick = onAction,
                modifier = Modifier.fillMaxWidth(),
                enabled = actionEnabled,
            )
        }
    }
}

@Composable
internal fun AccountReferenceNote(body: String, modifier: Modifier = Modifier) {
    // The translucent white fill and border let the card pick up whatever background it sits on
    // rather than using a fixed surface color.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = Color.White.copy(alpha = 0.04f),
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.1f)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The icon is decorative: with a null contentDescription, accessibility services skip
            // it and read only the body text.
            Icon(
                imageVector = AccountGlyphs.info,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            // The weight gives the text all the row width the 18dp icon leaves over, so long
            // bodies wrap beside the icon instead of pushing past the edge.
            Text(
                text = body,
                modifier = Modifier.weight(1f),
                color = DarkStudioPalette.noteText,
                style = MaterialTheme.typography.bodySmall.copy(lineHeight = 1.5.em),
            )
        }
    }
}

@Composable
private fun AccountInlineMessage(text: String, error: Boolean = false) {
    // Error lines use the palette's error color. All other lines use supportiveAccent.
    Text(
        text = text,
        color = if (error) DarkStudioPalette.error else DarkStudioPalette.supportiveAccent,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
internal fun AccountNotice(
    title: String? = null,
    body: String,
    symbol: String = "✓",
    destructive: Boolean = false,
) {
    // One accent drives both the badge and the border, so a destructive notice is error-tinted
    // throughout.
    val accent = if (destructive) DarkStudioPalette.error else DarkStudioPalette.supportiveAccent
    val shape = RoundedCornerShape(10.dp)
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = shape,
        color = if (destructive) DarkStudioPalette.error.copy(alpha = 0.1f) else DarkStudioPalette.actionSurface,
        border = BorderStroke(1.dp, accent.copy(alpha = 0.16f)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The badge is a fixed 18dp square, so the symbol should stay short. The default check
            // mark at 10sp fits.
            Surface(
                modifier = Modifier.size(18.dp),
                shape = RoundedCornerShape(6.dp),
                color = accent.copy(alpha = 0.12f),
            ) {
                Text(
                    text = symbol,
                    modifier = Modifier.padding(top = 1.dp),
                    color = accent,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // With no title, the body sits alone in the column and lines up with the top of
                // the badge.
                title?.let { Text(it, color = DarkStudioPalette.primaryText, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge) }
                Text(body, color = DarkStudioPalette.secondaryText, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
