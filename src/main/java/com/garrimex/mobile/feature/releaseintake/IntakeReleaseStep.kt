/*
 * Renders the release-information step of the intake flow inside the shared step scaffold: album
 * title, artist picker, release-type control and preferred release date. Values shown on screen
 * are read from state.draft. Changes go back through component.edit, with a copied draft, or
 * through component.chooseType, so the screen shows whatever the component stores. The date field
 * uses a picker from LocalIntakeDatePicker when one is provided, and otherwise opens a Material
 * DatePickerDialog controlled by a local flag. Dates are stored as LocalDate strings and parsed
 * again for display and for preselecting the dialog.
 */
package com.garrimex.mobile.feature.releaseintake

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.StudioSegmentedControl
import com.garrimex.mobile.core.ui.meloGlass
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant

// Optional platform date picker; when absent the Material date picker dialog is shown instead.
val LocalIntakeDatePicker = staticCompositionLocalOf<IntakeDatePicker?> { null }

/**
 * Both field grids use two columns when layout.wide is true and one column otherwise. The strings
 * parameter serves this composable only; IntakeDateField reads LocalIntakeStrings instead.
 */
@Composable
fun IntakeReleaseStep(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    layout: IntakeAdaptiveLayout,
    modifier: Modifier = Modifier,
    strings: IntakeStrings = IntakeStrings(),
) {
    IntakeStepScaffold(
        state = state,
        component = component,
        layout = layout,
        modifier = modifier,
        strings = strings,
    ) {
        IntakeCard(wide = layout.wide) {
            IntakeSectionHeading(IntakeIcons.disc, strings.text("Release information", "Release အချက်အလက်"), strings.text("The main details listeners will see.", "ပရိုဖိုင်တွင်မြင်ရမည့် အဓိကအချက်အလက်များထည့်ပါ။"))
            // Each edit lambda is remembered per component instance, so recompositions pass the
            // same callback object rather than a new one each time.
            IntakeFieldGrid(
                columns = if (layout.wide) 2 else 1,
                content = listOf(
                    { IntakeField(state.draft.releaseTitle, remember(component) { { value: String -> component.edit { it.copy(releaseTitle = value) } } }, strings.text("Album title", "Album အမည်"), "release.title", layout.wide) },
                    { IntakeArtistPicker(state, component, layout.wide) },
                ),
            )
            IntakeFieldGrid(
                columns = if (layout.wide) 2 else 1,
                content = listOf(
                    {
                        Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                            IntakeFieldLabel(strings.text("Release type", "Release အမျိုးအစား"), wide = layout.wide)
                            // The options are enum names in declaration order and the selection is
                            // the ordinal, so index i maps back to IntakeReleaseType.entries[i].
                            // Reordering the enum shifts both sides together. The control is
                            // disabled while the draft is submitting or exiting.
                            StudioSegmentedControl(
                                options = IntakeReleaseType.entries.map(IntakeReleaseType::name),
                                selectedIndex = state.draft.releaseType.ordinal,
                                onOptionSelected = remember(component) { { index: Int -> component.chooseType(IntakeReleaseType.entries[index]) } },
                                enabled = !state.submitting && !state.exiting,
                            )
                            // This help text only describes the track counts; nothing in this file
                            // checks them.
                            IntakeHelp(strings.text("Single = 1 track · EP = 2–6 tracks · Album = 7–50 tracks", "Single = ၁ ပုဒ် · EP = ၂–၆ ပုဒ် · Album = ၇–၅၀ ပုဒ်"))
                        }
                    },
                    { IntakeDateField(state, component, layout.wide) },
                ),
            )
        }
    }
}

@Composable
private fun IntakeDateField(state: ReleaseIntakeState, component: ReleaseIntakeComponent, wide: Boolean) {
    val strings = LocalIntakeStrings.current
    val datePicker = LocalIntakeDatePicker.current
    // This flag is only read on the fallback path, when no platform picker is provided.
    var showDialog by remember { mutableStateOf(false) }
    val value = state.draft.preferredReleaseDate
    // The label is recomputed only when the stored date or the language flag changes.
    val label = remember(value, strings.myanmar) { value.formatAlbumDate(strings) }
    // The key "release.preferred_release_date" must stay identical across the anchor, fieldErrors
    // lookups and testTag.
    IntakeErrorAnchor("release.preferred_release_date") {
        Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
            IntakeFieldLabel(strings.text("Preferred release date", "လိုချင်သော ဖြန့်ချိရက်"), wide = wide)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .intakeFieldGeometry(wide)
                    .meloGlass(RoundedCornerShape(16.dp), MeloGlassKind.Input)
                    .border(
                        1.dp,
                        if (state.fieldErrors.containsKey("release.preferred_release_date")) DarkStudioPalette.error else DarkStudioPalette.glassBorder,
                        RoundedCornerShape(16.dp),
                    )
                    .clickable(enabled = !state.submitting && !state.exiting, role = Role.Button) {
                        // A provided picker receives the current string and writes its result
                        // through edit; showDialog stays false on this path.
                        if (datePicker != null) datePicker.show(value) { component.edit { edited -> edited.copy(preferredReleaseDate = it) } }
                        else showDialog = true
                    }
                    .testTag("release.preferred_release_date")
                    .padding(horizontal = 16.dp, vertical = 9.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // An empty value fails to parse, so formatAlbumDate returns it unchanged and the
                // placeholder is shown. A non-blank value that cannot be parsed is shown as it is.
                Text(text = label.ifBlank { strings.text("Choose a date", "ရက်ရွေးပါ") }, fontSize = 16.sp)
                Icon(IntakeIcons.calendar, contentDescription = null, modifier = Modifier.size(22.dp), tint = DarkStudioPalette.secondaryText)
            }
            // One line is drawn per error. While the value is blank, each of those lines shows
            // requiredError instead of the stored message.
            state.fieldErrors["release.preferred_release_date"]?.forEach { error ->
                Text(text = if (value.isBlank()) strings.requiredError else error, color = DarkStudioPalette.error, fontSize = 12.sp)
            }
        }
    }
    if (showDialog) {
        // The dialog works in UTC epoch milliseconds, so the stored day becomes UTC midnight. An
        // unparseable or empty value gives null, which opens the picker with no selection.
        val selectedDateMillis = remember(value) { runCatching { LocalDate.parse(value).atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds() }.getOrNull() }
        // The whole block leaves composition when showDialog is false, so each reopening builds
        // fresh picker state seeded from the current value.
        val pickerState = rememberDatePickerState(initialSelectedDateMillis = selectedDateMillis)
        DatePickerDialog(
            onDismissRequest = { showDialog = false },
            confirmButton = {
                TextButton(
                    enabled = pickerState.selectedDateMillis != null,
                    onClick = {
                        pickerState.selectedDateMillis?.let { millis ->
                            val selected = Instant.fromEpochMilliseconds(millis).toLocalDateTime(TimeZone.UTC).date
                            // Converting back through UTC gives the same calendar day the picker
                            // selected. toString writes it in the ISO form that LocalDate.parse
                            // reads above.
                            component.edit { it.copy(preferredReleaseDate = selected.toString()) }
                        }
                        showDialog = false
                    },
                ) { Text(strings.text("OK", "အတည်ပြုမည်")) }
            },
            dismissButton = { TextButton(onClick = { showDialog = false }) { Text(strings.cancel) } },
        ) { DatePicker(state = pickerState) }
    }
}

/**
 * The month name is looked up by month.ordinal, from 0 for January to 11, and the day is not
 * zero-padded. Any parse or lookup failure returns the receiver unchanged.
 */
private fun String.formatAlbumDate(strings: IntakeStrings): String = runCatching {
    val date = LocalDate.parse(this)
    val months = if (strings.myanmar) listOf("ဇန်နဝါရီ", "ဖေဖော်ဝါရီ", "မတ်", "ဧပြီ", "မေ", "ဇွန်", "ဇူလိုင်", "ဩဂုတ်", "စက်တင်ဘာ", "အောက်တိုဘာ", "နိုဝင်ဘာ", "ဒီဇင်ဘာ") else listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    // In Myanmar mode each ASCII digit is shifted by its distance from '0'; for example '7'
    // becomes the code of '၀' plus 7. Myanmar digits are contiguous, so this lands on the matching
    // digit.
    val text = "${date.day} ${months[date.month.ordinal]} ${date.year}"
    // Myanmar locale shows Myanmar digits instead of ASCII ones.
    if (strings.myanmar) text.map { character -> if (character in '0'..'9') ('၀'.code + character.code - '0'.code).toChar() else character }.joinToString("") else text
}.getOrDefault(this)
