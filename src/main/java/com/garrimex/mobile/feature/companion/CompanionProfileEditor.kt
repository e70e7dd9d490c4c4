/*
 * Renders the profile editor for one ProfileEditScreen variant and keeps no state of its own.
 * Values, field errors and editorUi all come from the ProfileForm passed in, and every tap or
 * keystroke goes out through onEvent. The editor redraws only when the caller supplies a new form.
 * The personal artist, contact and social variants end with a save action. The locale variant has
 * only chips. A discard dialog appears whenever the form sets discardConfirmation.
 * ProfileEditField is the shared text input, with an error line and a per-field test tag.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.app.ProfileEditScreen
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.MeloText
import com.garrimex.mobile.core.ui.StudioPrimaryAction

/**
 * The profile editor of one [screen]: every edit is sent as a CompanionEvent and saved with
 * ProfileSaveSubmitted. Contact and social edits apply to the field chosen in the editor state,
 * which is the only one the reducer sends.
 */
@Composable
internal fun CompanionProfileEditor(
    screen: ProfileEditScreen,
    form: ProfileForm,
    onEvent: (CompanionEvent) -> Unit,
    onBack: () -> Unit,
) {
    val strings = LocalMeloStrings.current
    val ui = form.editorUi
    // The root tag includes the screen id, so each variant can be found separately, for example
    // "profile-edit:" followed by that id.
    Column(Modifier.fillMaxWidth().testTag("profile-edit:${screen.id}"), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        StudioBackAction(strings[MeloText.Back], strings[MeloText.Back], onBack)
        Text(strings[MeloText.EditProfile], style = MaterialTheme.typography.headlineSmall)
        when (screen) {
            ProfileEditScreen.PersonalArtist -> {
                // Errors are looked up by snake_case keys, and the same key becomes the field's
                // tag suffix, so this input is tagged "profile-field:display_name".
                ProfileEditField(strings[MeloText.ArtistName], form.displayName, form.errors["display_name"], "display_name") {
                    onEvent(CompanionEvent.ProfileDisplayNameChanged(it))
                }
                ProfileEditField(strings[MeloText.MyanmarName], form.nameMm, form.errors["name_mm"], "name_mm") {
                    onEvent(CompanionEvent.ProfileFieldChanged(ProfileField.NameMm, it))
                }
                ProfileEditField(strings[MeloText.Biography], form.biography, form.errors["biography"], "biography", singleLine = false) {
                    onEvent(CompanionEvent.ProfileFieldChanged(ProfileField.Biography, it))
                }
                ProfileEditField("${strings[MeloText.Biography]} (MM)", form.biographyMm, form.errors["biography_mm"], "biography_mm", singleLine = false) {
                    onEvent(CompanionEvent.ProfileFieldChanged(ProfileField.BiographyMm, it))
                }
                Text(strings[MeloText.Genres], style = MaterialTheme.typography.titleSmall)
                // Selected genres come first, then the options, and distinctBy keeps the first
                // entry per id. For example, selected [g1] and options [g1, g2] give [g1, g2].
                // With no original profile the list is empty and no chips are drawn.
                val options = form.original?.let { it.selectedGenres + it.genreOptions }.orEmpty().distinctBy { it.id }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A chip stays enabled when its genre is selectable or already chosen. An
                    // unselectable genre that is already chosen can still be toggled off, but an
                    // unselectable one that is not chosen cannot be added.
                    options.forEach { genre ->
                        FilterChip(
                            selected = genre.id in form.genreIds,
                            onClick = { onEvent(CompanionEvent.ProfileGenreToggled(genre.id)) },
                            enabled = genre.selectable || genre.id in form.genreIds,
                            label = { Text(genre.name) },
                        )
                    }
                }
                // Chips have no error slot of their own, so the genre_ids error is shown as plain
                // text under the row.
                form.errors["genre_ids"]?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // The avatar is chosen through the picker that MainActivity provides; the result comes back
                // as ProfileAvatarSelected and is sent with the next save.
                LocalProfileAvatarPicker.current?.let { picker ->
                    TextButton(onClick = { form.original?.id?.let(picker::pick) }) { Text(strings[MeloText.ChangePhoto]) }
                }
                // The avatar error is read from the same errors map and shown under the
                // change-photo button.
                form.errors["avatar"]?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
            ProfileEditScreen.Contact -> {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping a chip stores the chosen field in editorUi together with that
                    // field's current value as openingValue.
                    listOf(ProfileField.Phone to strings[MeloText.Phone], ProfileField.Address to strings[MeloText.Address]).forEach { (field, label) ->
                        FilterChip(
                            selected = ui.contactField == field,
                            onClick = {
                                val opening = if (field == ProfileField.Phone) form.phone else form.address
                                onEvent(CompanionEvent.ProfileEditorUiChanged(ui.copy(contactField = field, openingValue = opening)))
                            },
                            label = { Text(label) },
                        )
                    }
                }
                // Any other contactField value shows no text field until one of the two chips is
                // tapped.
                when (ui.contactField) {
                    ProfileField.Phone -> ProfileEditField(strings[MeloText.Phone], form.phone, form.errors["phone"], "phone") {
                        onEvent(CompanionEvent.ProfileFieldChanged(ProfileField.Phone, it))
                    }
                    ProfileField.Address -> ProfileEditField(strings[MeloText.Address], form.address, form.errors["address"], "address", singleLine = false) {
                        onEvent(CompanionEvent.ProfileFieldChanged(ProfileField.Address, it))
                    }
                    else -> Unit
                }
            }
            ProfileEditScreen.Social -> {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // These lowercase names serve as socialLinks keys and as tag suffixes. The
                    // chip label only upper-cases the first letter, so "tiktok" shows as "Tiktok".
                    listOf("facebook", "tiktok", "youtube", "instagram").forEach { network ->
                        FilterChip(
                            selected = ui.socialField == network,
                            onClick = {
                                onEvent(CompanionEvent.ProfileEditorUiChanged(ui.copy(socialField = network, openingValue = form.socialLinks[network].orEmpty())))
                            },
                            label = { Text(network.replaceFirstChar { it.uppercase() }) },
                        )
                    }
                }
                // There is a single "social_links" error key, so the same error appears under
                // whichever network is currently open.
                ui.socialField?.let { network ->
                    ProfileEditField(strings[MeloText.SocialLinks], form.socialLinks[network].orEmpty(), form.errors["social_links"], "social:$network") {
                        onEvent(CompanionEvent.ProfileSocialChanged(network, it))
                    }
                }
            }
            ProfileEditScreen.Locale -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The tag written to form.locale is "en" or "my". The selected chip is the one
                // equal to form.locale, so an unknown locale shows no chip as selected.
                listOf("en" to "English", "my" to "မြန်မာ").forEach { (tag, label) ->
                    FilterChip(
                        selected = form.locale == tag,
                        onClick = { onEvent(CompanionEvent.ProfileLocaleChanged(tag)) },
                        label = { Text(label) },
                    )
                }
            }
        }
        form.message?.let { Text(it) }
        // The locale screen has no save action. Its chip taps send only ProfileLocaleChanged.
        if (screen != ProfileEditScreen.Locale) {
            // The label follows form.saving. The click still sends ProfileSaveSubmitted whatever
            // that flag is.
            StudioPrimaryAction(
                if (form.saving) strings[MeloText.Saving] else strings[MeloText.Save],
                { onEvent(CompanionEvent.ProfileSaveSubmitted) },
            )
        }
    }
    // The dialog is placed after the Column, so it overlays the form. A tap outside the dialog
    // sends the same cancel event as the keep-editing button.
    if (form.discardConfirmation) {
        AlertDialog(
            onDismissRequest = { onEvent(CompanionEvent.ProfileDiscardCancelled) },
            title = { Text(strings[MeloText.DiscardQuestion]) },
            text = { Text(strings[MeloText.DiscardDetail]) },
            confirmButton = { TextButton(onClick = { onEvent(CompanionEvent.ProfileDiscardConfirmed) }) { Text(strings[MeloText.Discard]) } },
            dismissButton = { TextButton(onClick = { onEvent(CompanionEvent.ProfileDiscardCancelled) }) { Text(strings[MeloText.KeepEditing]) } },
        )
    }
}

@Composable
private fun ProfileEditField(
    label: String,
    value: String,
    error: String?,
    tag: String,
    singleLine: Boolean = true,
    onChange: (String) -> Unit,
) {
    // supportingText stays null without an error, so no helper line is reserved. isError switches
    // on as soon as an error string exists, even an empty one.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        isError = error != null,
        supportingText = error?.let { { Text(it) } },
        singleLine = singleLine,
        modifier = Modifier.fillMaxWidth().testTag("profile-field:$tag"),
    )
}
