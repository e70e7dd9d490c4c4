package com.garrimex.mobile.feature.releaseintake

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.meloGlass

/** Field height per layout, from IntakeGeometry. */
fun Modifier.intakeFieldGeometry(wide: Boolean): Modifier =
    heightIn(min = (if (wide) IntakeGeometry.wideFieldHeight else IntakeGeometry.phoneFieldHeight).dp)

/** A glass card holding one section of a step. */
@Composable
fun IntakeCard(
    modifier: Modifier = Modifier,
    wide: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier.fillMaxWidth()
            .meloGlass(RoundedCornerShape(if (wide) 20.dp else 18.dp), MeloGlassKind.Card)
            .padding(if (wide) 20.dp else 16.dp),
        verticalArrangement = Arrangement.spacedBy(if (wide) 14.dp else 16.dp),
        content = content,
    )
}

/** Icon badge, title and an optional line below it. */
@Composable
fun IntakeSectionHeading(
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
) {
    val myanmar = LocalIntakeStrings.current.myanmar
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        Box(
            Modifier.size(40.dp)
                .background(DarkStudioPalette.goldTileSurface, RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, Modifier.size(22.dp), tint = DarkStudioPalette.primaryAction)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                title,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = (if (myanmar) 32 else 26).sp,
                modifier = Modifier.semantics { heading() },
            )
            if (subtitle != null) {
                Text(subtitle, color = DarkStudioPalette.secondaryText, fontSize = 14.sp, lineHeight = (if (myanmar) 25 else 20).sp)
            }
        }
    }
}

/** A field's label; required fields carry a marker. */
@Composable
fun IntakeFieldLabel(
    label: String,
    wide: Boolean = false,
    required: Boolean = true,
) {
    Text(
        if (required) "$label *" else label,
        color = DarkStudioPalette.formLabel,
        fontSize = if (wide) 13.sp else 14.sp,
        fontWeight = FontWeight.Medium,
    )
}

/** Quiet help text. */
@Composable
fun IntakeHelp(
    text: String,
    modifier: Modifier = Modifier,
) {
    Text(
        text,
        modifier = modifier,
        color = DarkStudioPalette.secondaryText,
        fontSize = 13.sp,
        lineHeight = (if (LocalIntakeStrings.current.myanmar) 23 else 18).sp,
    )
}

/** A boxed note with a title and an optional message, tinted for errors and warnings. */
@Composable
fun IntakeNotice(
    title: String,
    message: String? = null,
    error: Boolean = false,
    warning: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val tint = when {
        error -> DarkStudioPalette.error
        warning -> DarkStudioPalette.warning
        else -> DarkStudioPalette.supportiveAccent
    }
    Row(
        modifier.fillMaxWidth()
            .background(tint.copy(alpha = 0.10f), RoundedCornerShape(14.dp))
            .border(1.dp, tint.copy(alpha = 0.35f), RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(if (error || warning) IntakeIcons.Alert else IntakeIcons.Info, null, Modifier.size(20.dp), tint = tint)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            if (message != null) Text(message, color = DarkStudioPalette.noteText, fontSize = 13.sp)
        }
    }
}

/** A note set apart from the cards. */
@Composable
fun IntakeInlineNote(message: String) {
    Row(
        Modifier.fillMaxWidth()
            .background(DarkStudioPalette.noteSurface, RoundedCornerShape(12.dp))
            .border(1.dp, DarkStudioPalette.noteBorder, RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(IntakeIcons.Info, null, Modifier.size(18.dp), tint = DarkStudioPalette.noteText)
        Text(message, color = DarkStudioPalette.noteText, fontSize = 13.sp, modifier = Modifier.weight(1f))
    }
}

/** The first error recorded for [fieldKey], if any. */
@Composable
internal fun intakeFieldError(fieldKey: String): String? = LocalIntakeFieldErrors.current[fieldKey]?.firstOrNull()

/**
 * Shows the error recorded for [fieldKey] below [content] and scrolls it into view when it
 * appears.
 */
@Composable
fun IntakeErrorAnchor(
    fieldKey: String,
    content: @Composable () -> Unit,
) {
    val error = intakeFieldError(fieldKey)
    val requester = remember { BringIntoViewRequester() }
    LaunchedEffect(error) { if (error != null) requester.bringIntoView() }
    Column(Modifier.fillMaxWidth().bringIntoViewRequester(requester), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        content()
        if (error != null) {
            Text(error, color = DarkStudioPalette.error, fontSize = 13.sp, modifier = Modifier.testTag("$fieldKey.error"))
        }
    }
}

/**
 * A labelled single-line text field tagged with [fieldKey], showing that key's error. [topAction]
 * sits at the end of the label row; [reserveTopActionSpace] keeps that row's height without one,
 * so fields in one grid row line up.
 */
@Composable
fun IntakeField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    fieldKey: String,
    wide: Boolean,
    modifier: Modifier = Modifier,
    required: Boolean = true,
    guidance: String? = null,
    topAction: (@Composable () -> Unit)? = null,
    reserveTopActionSpace: Boolean = false,
) {
    val error = intakeFieldError(fieldKey)
    val requester = remember { BringIntoViewRequester() }
    LaunchedEffect(error) { if (error != null) requester.bringIntoView() }
    Column(
        modifier.fillMaxWidth().bringIntoViewRequester(requester),
        verticalArrangement = Arrangement.spacedBy(if (wide) 5.dp else 7.dp),
    ) {
        Row(
            Modifier.fillMaxWidth().then(if (topAction != null || reserveTopActionSpace) Modifier.heightIn(min = 32.dp) else Modifier),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.weight(1f)) { IntakeFieldLabel(label, wide, required) }
            topAction?.invoke()
        }
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth().intakeFieldGeometry(wide).testTag(fieldKey),
            singleLine = true,
            isError = error != null,
            shape = RoundedCornerShape(if (wide) 14.dp else 16.dp),
        )
        if (error != null) {
            Text(error, color = DarkStudioPalette.error, fontSize = 13.sp, modifier = Modifier.testTag("$fieldKey.error"))
        } else if (guidance != null) {
            IntakeHelp(guidance)
        }
    }
}

/** Lays [content] out in rows of [columns] equal cells. */
@Composable
fun IntakeFieldGrid(
    columns: Int,
    content: List<@Composable () -> Unit>,
    modifier: Modifier = Modifier,
) {
    val perRow = columns.coerceAtLeast(1)
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        content.chunked(perRow).forEach { cells ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                cells.forEach { cell -> Box(Modifier.weight(1f)) { cell() } }
                repeat(perRow - cells.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** An icon button whose label is its accessible name. */
@Composable
fun IntakeIconAction(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    IconButton(onClick = onClick, enabled = enabled, modifier = Modifier.size(48.dp)) {
        Icon(icon, contentDescription = label, modifier = Modifier.size(22.dp))
    }
}

/** Closes the intake. */
@Composable
fun IntakeCloseAction(
    onClose: () -> Unit,
    enabled: Boolean = true,
) {
    val strings = LocalIntakeStrings.current
    IntakeIconAction(IntakeIcons.close, strings.text("Close", "ပိတ်မည်"), onClose, enabled)
}

/** Release options failed to load: a notice and a retry. */
@Composable
fun IntakeOptionsError(onRetry: () -> Unit) {
    val strings = LocalIntakeStrings.current
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        IntakeNotice(
            strings.text("Release options could not load", "Release ရွေးချယ်စရာများ ဖွင့်မရပါ"),
            strings.text("Check your connection and try again.", "ချိတ်ဆက်မှုကို စစ်ဆေးပြီး ထပ်ကြိုးစားပါ။"),
            error = true,
        )
        OutlinedButton(onClick = onRetry, modifier = Modifier.testTag("intake-options-retry")) {
            Text(strings.text("Try again", "ထပ်ကြိုးစားမည်"))
        }
    }
}
