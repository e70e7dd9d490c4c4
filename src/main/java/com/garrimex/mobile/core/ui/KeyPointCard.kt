/*
 * Renders one block of body text inside a full-width, rounded, slightly elevated surface card that
 * is at least 105dp tall, so short and long key points share a common minimum height.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun KeyPointCard(text: String, modifier: Modifier = Modifier) {
    // heightIn sets only a lower bound, so longer text grows the card past 105dp while short text
    // leaves empty space below it.
    Surface(modifier = modifier.fillMaxWidth().heightIn(min = 105.dp), shape = RoundedCornerShape(GarriMexRadii.card), color = MaterialTheme.colorScheme.surface, tonalElevation = 1.dp) {
        // Top and Start placement keeps the text at the upper left when the card is taller than
        // its content.
        Column(modifier = Modifier.padding(GarriMexSpacing.sm), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = text, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
