/*
 * Two form controls for studio screens: a text field that wraps BasicTextField in the outlined
 * Material decoration and container, and a segmented selector laid out as a row of selectable
 * boxes. Neither holds its own value. The field shows the value it is given and reports edits
 * through onValueChange, and the segmented control shows selectedIndex and reports taps, so the
 * caller must pass the new value or index back in before anything changes. Inside the text field,
 * BasicTextField, the decoration box and the container share one remembered interaction source,
 * and that source is how focus reaches the border and label colours.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * A text field on a faint glass fill with its label, and under it the [error] (in the error colour) or, when
 * there is none, the [supportingText]. [modifier] applies to the whole block and [fieldModifier]
 * to the editable field only.
 */
@Composable
fun StudioTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    error: String? = null,
    supportingText: String? = null,
    placeholder: String? = null,
    singleLine: Boolean = true,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    textStyle: TextStyle = LocalTextStyle.current,
    labelColor: Color = DarkStudioPalette.formLabel,
    fieldModifier: Modifier = Modifier,
    contentPadding: PaddingValues = OutlinedTextFieldDefaults.contentPadding(),
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    // Remembered so it survives recomposition. The same instance must go to BasicTextField, the
    // decoration box and the container; otherwise the focus seen by the text input would not reach
    // the border colours.
    val interactionSource = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(StudioPrimitiveSpec.controlRadius)
    // Any non-null error, even an empty string, switches the field to error styling and takes the
    // place of the supporting text below.
    val isError = error != null
    // The same faint white fill as the glass input kind, drawn inside the outline.
    val inputFill = Color.White.copy(alpha = 0.06f)
    // Only the listed slots are overridden, so error borders, error labels and the other colours
    // come from the Material defaults of the current colour scheme. All four container states get
    // the same fill, so the fill does not change with focus, disabling or error.
    val colors = OutlinedTextFieldDefaults.colors(
        focusedBorderColor = MaterialTheme.colorScheme.primary,
        unfocusedBorderColor = MeloGlassTokens.inputEdge,
        disabledBorderColor = MeloGlassTokens.inputEdge,
        focusedContainerColor = inputFill,
        unfocusedContainerColor = inputFill,
        disabledContainerColor = inputFill,
        errorContainerColor = inputFill,
        focusedLabelColor = labelColor,
        unfocusedLabelColor = labelColor,
        cursorColor = MaterialTheme.colorScheme.primary,
    )
    // This colour is copied into the text style, so any colour in the passed textStyle is
    // replaced. A disabled field uses the dimmer on-surface-variant tone.
    val textColor = if (enabled) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.xxs),
    ) {
        // fieldModifier comes first in the chain, before the full width and minimum height.
        // maxLines is raised to minLines when it is smaller, which BasicTextField requires; for
        // example, minLines 3 with the single-line default maxLines of 1 gives maxLines 3.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = fieldModifier
                .fillMaxWidth()
                .heightIn(min = StudioPrimitiveSpec.inputHeight),
            enabled = enabled,
            readOnly = readOnly,
            textStyle = textStyle.copy(color = textColor),
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            maxLines = maxLines.coerceAtLeast(minLines),
            minLines = minLines,
            visualTransformation = visualTransformation,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
        ) { innerTextField ->
            OutlinedTextFieldDefaults.DecorationBox(
                value = value,
                innerTextField = innerTextField,
                enabled = enabled,
                singleLine = singleLine,
                visualTransformation = visualTransformation,
                interactionSource = interactionSource,
                isError = isError,
                label = { Text(label) },
                placeholder = placeholder?.let { { Text(it, color = DarkStudioPalette.tertiaryText) } },
                leadingIcon = leadingIcon,
                trailingIcon = trailingIcon,
                colors = colors,
                contentPadding = contentPadding,
                container = {
                    OutlinedTextFieldDefaults.Container(
                        enabled = enabled,
                        isError = isError,
                        interactionSource = interactionSource,
                        colors = colors,
                        shape = shape,
                    )
                },
            )
        }
        when {
            // An error wins over supporting text when both are set. The polite live region lets
            // accessibility services announce the message when it appears or changes, without
            // cutting off speech already in progress.
            error != null -> Text(
                text = error,
                modifier = Modifier
                    .padding(start = 4.dp)
                    .semantics { liveRegion = LiveRegionMode.Polite },
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
            // Shown only when there is no error. When both are null, nothing is drawn under the
            // field and the column adds no gap.
            supportingText != null -> Text(
                text = supportingText,
                modifier = Modifier.padding(start = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * A glass track of equal segments, one of them selected. Tapping a segment reports its index;
 * the caller moves the selection.
 */
@Composable
fun StudioSegmentedControl(
    options: List<String>,
    selectedIndex: Int,
    onOptionSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The track and the segments share the control radius as their base.
    val trackShape = RoundedCornerShape(StudioPrimitiveSpec.controlRadius)
    // The segment corners are the track radius minus the inset padding, so the curve of the
    // selected pill runs parallel to the track edge; for example, a 12dp radius with 4dp padding
    // gives 8dp corners.
    val segmentShape = RoundedCornerShape(StudioPrimitiveSpec.controlRadius - StudioPrimitiveSpec.segmentedPadding)
    // The track is at least one touch target tall. The glass is drawn before the padding, so it
    // covers the whole track. selectableGroup marks the row as one group, so accessibility reads
    // the segments as a set.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = StudioPrimitiveSpec.minimumTouchTarget)
            .meloGlass(shape = trackShape, kind = MeloGlassKind.Control)
            .padding(StudioPrimitiveSpec.segmentedPadding)
            .selectableGroup(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Selection is only an index match. A selectedIndex outside the list, such as -1, leaves
        // no segment highlighted, and duplicate labels still work because the index, not the text,
        // is reported.
        options.forEachIndexed { index, option ->
            val selected = index == selectedIndex
            // Every segment has weight 1, so three options each get a third of the inner width
            // whatever their label length. The minimum height subtracts the padding on both sides,
            // so segment plus inset reaches the visual height. Tapping the segment that is already
            // selected still reports its index, and a disabled control ignores taps.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = StudioPrimitiveSpec.segmentedVisualHeight - StudioPrimitiveSpec.segmentedPadding * 2)
                    .fillMaxHeight()
                    .then(
                        if (selected) {
                            // Only the selected segment gets the gradient pill, clipped to the
                            // inset segment shape.
                            Modifier.background(
                                Brush.verticalGradient(listOf(MeloGlassTokens.segmentTop, MeloGlassTokens.segmentBottom)),
                                segmentShape,
                            )
                        } else {
                            // The empty Modifier leaves the chain unchanged for unselected
                            // segments.
                            Modifier
                        },
                    )
                    .selectable(
                        selected = selected,
                        enabled = enabled,
                        role = Role.Tab,
                        onClick = { onOptionSelected(index) },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Kept to one line with an ellipsis, so a long label is clipped to its equal share
                // instead of widening the segment.
                Text(
                    text = option,
                    modifier = Modifier.padding(horizontal = GarriMexSpacing.xs),
                    style = MaterialTheme.typography.labelLarge,
                    color = when {
                        // The disabled check comes first, so a disabled control shows every label
                        // in the tertiary colour, the selected one included, while the selected
                        // pill is still drawn.
                        !enabled -> DarkStudioPalette.tertiaryText
                        selected -> MaterialTheme.colorScheme.onSurface
                        else -> MaterialTheme.colorScheme.onSurfaceVariant
                    },
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
