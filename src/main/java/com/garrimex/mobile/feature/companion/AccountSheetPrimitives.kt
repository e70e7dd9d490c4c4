/*
 * Stateless Compose building blocks for account bottom sheets: a close button, a cancel/confirm
 * footer, toggle chips, a labelled input and a read-only value display. Callers own every value
 * and selection flag and receive user actions only through the lambdas passed in. Each interactive
 * piece takes an enabled flag that gates clicks or editing. Colours are mostly fixed light-on-dark
 * values meant to sit on the glass surfaces from meloGlass, with the theme's primary colour
 * marking selection.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.MeloText
import com.garrimex.mobile.core.ui.meloGlass
import com.garrimex.mobile.core.ui.meloText
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.StudioTextField

/**
 * Round 40dp glass button showing the close glyph. When enabled is false only the click is
 * switched off; the icon keeps the same size and default tint, so it looks no different.
 */
@Composable
internal fun AccountSheetClose(
    onClose: () -> Unit,
    enabled: Boolean = true,
) {
    Box(
        modifier = Modifier
            .size(40.dp)
            .meloGlass(CircleShape, MeloGlassKind.Card)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClose),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = AccountGlyphs.x,
            contentDescription = meloText(MeloText.Close),
            modifier = Modifier.size(22.dp),
        )
    }
}

/**
 * confirmEnabled defaults to the value passed for enabled, so one flag disables both buttons.
 * Passing confirmEnabled separately lets a caller block only the confirm button, for example while
 * a form is invalid, and keep cancel usable.
 */
@Composable
internal fun AccountSheetFooter(
    cancel: String,
    onCancel: () -> Unit,
    confirm: String,
    onConfirm: () -> Unit,
    enabled: Boolean = true,
    confirmEnabled: Boolean = enabled,
) {
    Row(
        Modifier.fillMaxWidth().padding(top = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Cancel keeps a fixed 110dp width, and weight(1f) below gives the primary action all the
        // remaining row width, minus the 10dp gap. Both buttons share the 54dp height so they line
        // up.
        AccountSecondaryAction(
            text = cancel,
            onClick = onCancel,
            enabled = enabled,
            modifier = Modifier.width(110.dp).height(54.dp),
        )
        StudioPrimaryAction(
            label = confirm,
            onClick = onConfirm,
            enabled = confirmEnabled,
            modifier = Modifier
                .weight(1f)
                .height(54.dp),
            shape = CircleShape,
        )
    }
}

/**
 * Pill-shaped toggle chip. selectable with Role.Checkbox reports the selected state to
 * accessibility services. Tapping only calls onClick, so the chip changes only when the caller
 * passes a new selected value.
 */
@Composable
internal fun AccountSheetGenre(
    label: String,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme
    Surface(
        modifier = Modifier.selectable(
            selected = selected,
            enabled = enabled,
            role = Role.Checkbox,
            onClick = onClick,
        ),
        shape = CircleShape,
        color = if (selected) colorScheme.primary.copy(alpha = 0.12f) else Color.White.copy(alpha = 0.06f),
        border = BorderStroke(1.dp, if (selected) colorScheme.primary.copy(alpha = 0.4f) else Color.White.copy(alpha = 0.2f)),
    ) {
        Row(
            Modifier
                .heightIn(min = 36.dp)
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The check glyph appears only when selected, which widens the chip by 16dp plus the
            // 6dp spacing. Its description is null because the selection state already comes from
            // the selectable semantics.
            if (selected) {
                Icon(
                    imageVector = AccountGlyphs.check,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = colorScheme.primary,
                )
            }
            Text(
                text = label,
                color = when {
                    selected -> colorScheme.primary
                    enabled -> Color(0xFFC9CCD3)
                    else -> colorScheme.onSurface.copy(alpha = 0.38f)
                },
                style = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp),
            )
        }
    }
}

/**
 * Labelled text input that wraps StudioTextField and adds a visible label above it and optional
 * helper text below it. Passing onClear adds a small clear button at the end of a single-line
 * field.
 */
@Composable
internal fun AccountSheetField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    enabled: Boolean = true,
    error: String? = null,
    multiline: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    supportingText: String? = null,
    onClear: (() -> Unit)? = null,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(7.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            Modifier.padding(start = 4.dp),
            color = Color(0xFFD5D8DE),
            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp, fontWeight = FontWeight.Medium),
        )
        // The label is also passed to StudioTextField, so it reaches that component as well as the
        // Text above. In multiline mode the field has at least 3 lines, is at least 104dp tall and
        // uses 16/12dp padding. In single-line mode the end padding is 16dp without onClear; with
        // onClear, takeIf yields null and it falls back to 12dp to make room for the clear button.
        StudioTextField(
            value = value,
            onValueChange = onChange,
            label = label,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            error = error,
            singleLine = !multiline,
            keyboardOptions = keyboardOptions,
            readOnly = false,
            minLines = if (multiline) 3 else 1,
            fieldModifier = if (multiline) Modifier.heightIn(min = 104.dp) else Modifier,
            textStyle = MaterialTheme.typography.bodyLarge.copy(fontSize = 16.sp, lineHeight = 24.sp),
            contentPadding = if (multiline) PaddingValues(16.dp, 12.dp) else PaddingValues(
                start = 16.dp, top = 0.dp, end = 16.dp.takeIf { onClear == null } ?: 12.dp, bottom = 0.dp
            ),
            trailingIcon = onClear?.let {
                {
                    // A 24dp circular clear target that calls onClear. It follows the field's
                    // enabled flag, so it cannot be tapped while the field is disabled.
                    Box(
                        Modifier
                            .size(24.dp)
                            .clip(CircleShape)
                            .background(Color.White.copy(alpha = 0.12f))
                            .clickable(enabled = enabled, role = Role.Button, onClick = it),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = AccountGlyphs.x,
                            contentDescription = meloText(MeloText.Clear),
                            modifier = Modifier.size(16.dp),
                            tint = Color(0xFFC9CCD3),
                        )
                    }
                }
            },
        )
        // Helper text shows whenever it is non-null, whether or not error is set.
        supportingText?.let {
            Text(
                text = it,
                modifier = Modifier.padding(start = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp),
            )
        }
    }
}

/**
 * Read-only counterpart of AccountSheetField with the same label padding, colour and font. The
 * value sits in a glass box with a dashed outline instead of an editable field.
 */
@Composable
internal fun AccountSheetCurrentPhone(
    label: String,
    value: String,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(7.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            Modifier.padding(start = 4.dp),
            color = Color(0xFFD5D8DE),
            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp, fontWeight = FontWeight.Medium),
        )
        // Dashed rounded outline drawn on top of the glass background.
        val drawBorder: ContentDrawScope.() -> Unit = remember {
            {
                // drawContent runs first so the dashed stroke is painted over the glass background
                // and the text. The lambda is remembered once without keys. Its dp values are
                // converted with toPx on every draw, so density changes still apply.
                drawContent()
                // The rectangle is inset by half the stroke width so the whole stroke stays inside
                // the bounds. At density 3, a 1dp stroke is 3px, so on a 300x156px box the
                // rectangle starts at (1.5, 1.5) and is 297x153px. The dashes are 4dp long with
                // 3dp gaps.
                val strokePx = 1.dp.toPx()
                drawRoundRect(
                    color = Color.White.copy(alpha = 0.12f),
                    topLeft = Offset(strokePx / 2f, strokePx / 2f),
                    size = Size(size.width - strokePx, size.height - strokePx),
                    cornerRadius = CornerRadius(16.dp.toPx()),
                    style = Stroke(
                        width = strokePx,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 3.dp.toPx())),
                    ),
                )
            }
        }
        // The 16dp corner radius of the glass shape matches the radius used for the dashed
        // outline, so the dashes follow the background edge. The padding comes after
        // drawWithContent, so the outline covers the full box while only the text is inset.
        Box(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp)
                .meloGlass(RoundedCornerShape(16.dp), MeloGlassKind.Input)
                .drawWithContent(drawBorder)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // A muted grey, dimmer than the label colour, sets the fixed value apart from editable
            // input text.
            Text(
                text = value,
                color = Color(0xFFA4A8B3),
                style = MaterialTheme.typography.bodyLarge.copy(fontSize = 16.sp),
            )
        }
    }
}
