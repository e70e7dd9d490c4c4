package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.meloGlass

/**
 * Title row of the chat screens: a back control, the subject with an optional line under it, and
 * an action at the end.
 */
@Composable
fun ChatHeader(
    subject: String,
    onBack: () -> Unit,
    trailing: (@Composable () -> Unit)? = null,
    action: @Composable () -> Unit = {},
) {
    val back = if (LocalMeloStrings.current.locale == "my") "\u1014\u1031\u102c\u1000\u103a\u101e\u102d\u102f\u1037" else "Back"
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack, modifier = Modifier.size(48.dp).meloGlass(CircleShape, MeloGlassKind.Control)) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, back, Modifier.size(22.dp))
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                subject,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            trailing?.invoke()
        }
        action()
    }
}

/** A 48dp round glass button showing one chat glyph; description is its accessible label. */
@Composable
fun ChatGlassIcon(kind: String, description: String, onClick: () -> Unit) {
    IconButton(onClick = onClick, modifier = Modifier.size(48.dp).meloGlass(CircleShape, MeloGlassKind.Control)) {
        ChatGlyph(kind, Modifier.size(22.dp), description, MaterialTheme.colorScheme.onSurface)
    }
}
