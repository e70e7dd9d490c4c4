package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.StudioSecondaryAction

/**
 * The music link page's style (theme, default or custom background colour) for its owner, edited
 * through [model]; the custom colour is picked as hue, saturation and value.
 */
@Composable
internal fun PromotionStyleEditor(model: PromotionComponent, id: String, modifier: Modifier = Modifier) {
    LaunchedEffect(model, id) { model.loadDetail(id) }
    val state by model.state.collectAsState()
    val detail = state.details[id] ?: return
    val style = detail.style?.takeIf { detail.canEditStyle } ?: return
    val editor = state.styleEditors[id] ?: PromotionStyleEditorState()
    val hsv = remember(id) { mutableStateOf(PromotionHsv(0f, 0f, 0f)) }
    val onColor = remember(model, detail) { PromotionColorChangeHandler(model, detail, hsv) }
    StudioCard(modifier.padding(GarriMexSpacing.md)) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm)) {
            Text("Page style", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm)) {
                listOf("black" to "Black theme", "white" to "White theme").forEach { (theme, label) ->
                    FilterChip(style.theme == theme, { model.selectTheme(id, theme) }, { Text(label) }, enabled = !editor.blocked)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm)) {
                FilterChip(style.background == "default", { model.selectDefaultBackground(id) }, { Text("Default background") }, enabled = !editor.blocked)
                FilterChip(style.background == "custom", { model.openCustomColor(id) }, { Text("Custom color") }, enabled = !editor.blocked)
            }
            if (editor.pickerOpen) {
                Text("Color ${editor.draftHex}")
                val current = hsv.value
                Slider(current.hue, { onColor(current.copy(hue = it)) }, Modifier.semantics { contentDescription = "Hue" }, valueRange = 0f..360f)
                Slider(current.saturation, { onColor(current.copy(saturation = it)) }, Modifier.semantics { contentDescription = "Saturation" })
                Slider(current.value, { onColor(current.copy(value = it)) }, Modifier.semantics { contentDescription = "Brightness" })
                Row(horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm)) {
                    StudioSecondaryAction("Cancel", { model.cancelCustomColor(id) })
                    StudioPrimaryAction("Save color", { model.saveCustomColor(id) }, enabled = !editor.blocked)
                }
            }
            if (editor.saving) Text("Saving style") else if (editor.blocked) StudioSecondaryAction("Retry", { model.retryStyle(id) })
            editor.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}
