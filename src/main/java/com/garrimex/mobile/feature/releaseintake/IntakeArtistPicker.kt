/*
 * Lets the user build the list of primary artists on a release draft. Each row either shows a
 * chosen artist or works as an editor for a new artist who still needs English and Myanmar names.
 * A search panel lists Melo artists to pick from. Four pieces of local state decide the mode:
 * editingIndex marks the row a search pick replaces, searchFocused opens the panel, addingNew
 * marks the new-artist row held in the editor, and highlighted tracks the keyboard choice. Every
 * list change goes through component.edit as a transform of the draft, searches go through
 * component.searchArtists, and the list is capped at 20 artists.
 */
package com.garrimex.mobile.feature.releaseintake

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.MeloSkeletonRegion
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.StudioSecondaryAction
import com.garrimex.mobile.core.ui.StudioTextField
import com.garrimex.mobile.core.ui.meloGlass
import java.util.Locale

/** Primary artist picker. New artists are shown as pending team review. */
@Composable
fun IntakeArtistPicker(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    wide: Boolean = false,
) {
    // strings.text takes an English and a Myanmar string and returns the one for the current
    // language; every label below uses it.
    val strings = LocalIntakeStrings.current
    // Index of the existing row that the open search should replace, or null when a pick should
    // add a new row; rememberSaveable keeps it across configuration changes.
    var editingIndex by rememberSaveable { mutableStateOf<Int?>(null) }
    var searchFocused by rememberSaveable { mutableStateOf(false) }
    // Index of the new-artist row held open in the editor even after both names are filled. It is
    // only cleared by Cancel, Add artist or remove.
    var addingNew by rememberSaveable { mutableStateOf<Int?>(null) }
    // Plain remember, not saveable: the highlight is reset to 0 on every query change, so losing
    // it on recreation only moves it back to the first result.
    val highlighted = remember { mutableIntStateOf(0) }
    // While the draft is submitting or the screen is exiting, every button, field and search row
    // below is disabled through this flag.
    val actionable = !state.submitting && !state.exiting

    // A new artist stays in edit mode while it is being added or still misses a name.
    fun isEditor(index: Int, artist: IntakeArtist): Boolean =
        artist.isNew && (addingNew == index || artist.nameEn.isBlank() || artist.nameMm.isBlank())

    // When any editor is open, the dashed add button and the profile help text are hidden, so only
    // one new artist is in progress at a time.
    val hasEditor = state.draft.primaryArtists.withIndex().any { (index, artist) -> isEditor(index, artist) }
    // Returns early without closing the panel when intakeArtistAlreadyAdded reports the picked
    // selection, so a duplicate click or Enter changes nothing. editingIndex is passed to both the
    // check and selectIntakeArtist.
    fun pick(result: IntakeArtistResult) {
        if (intakeArtistAlreadyAdded(state.draft, result.selection(), editingIndex)) {
            return
        }
        component.edit { selectIntakeArtist(it, result.selection(), editingIndex) }
        // Closing the panel and clearing editingIndex ends the replace flow, so the next search
        // adds a row instead.
        searchFocused = false
        editingIndex = null
    }

    // Clears all three modes because the indices of later rows shift down. For example, removing
    // index 1 from three artists moves the old index 2 to 1, so any stored index would point at a
    // different artist.
    fun remove(index: Int) {
        component.edit { it.copy(primaryArtists = it.primaryArtists.filterIndexed { i, _ -> i != index }) }
        searchFocused = false
        editingIndex = null
        addingNew = null
    }

    // Uses the same "release.primary_artists" key that the field errors are read from further
    // down.
    IntakeErrorAnchor("release.primary_artists") {
    Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
    IntakeFieldLabel(
        strings.text("Primary artist", "အဓိကအနုပညာရှင်"),
        wide = wide,
    )
    // Rows are keyed by list position only, so every index-based lambda below reads the draft at
    // the time it runs.
    state.draft.primaryArtists.forEachIndexed { index, artist ->
        val editor = isEditor(index, artist)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .meloGlass(
                    RoundedCornerShape(14.dp),
                    MeloGlassKind.Control,
                )
                .then(if (editor) Modifier.testTag("intake-new-artist-$index") else Modifier)
                .then(
                    if (editor) {
                        Modifier.border(1.dp, DarkStudioPalette.primaryAction.copy(alpha = 0.45f), RoundedCornerShape(14.dp))
                    } else {
                        Modifier
                    },
                )
                .padding(if (editor) 12.dp else 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The editor branch shows the Cancel control, the two name fields, duplicate feedback
            // and the confirming Add artist button.
            if (editor) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(strings.text("New artist", "အနုပညာရှင်အသစ်"), fontWeight = FontWeight.SemiBold)
                        IntakeHelp(strings.text("Not on Melo yet", "Melo တွင် မရှိသေးပါ"))
                    }
                    // A completed new artist reopened with Change has editingIndex null and both
                    // names set, so Cancel keeps it and only clears addingNew, which turns the row
                    // back into a display row.
                    TextButton(
                        onClick = {
                            // Remove only the incomplete draft or a replacement for another row,
                            // keep any completed artist, and return to the normal add prompt.
                            if (editingIndex != null || artist.nameEn.isBlank() || artist.nameMm.isBlank()) {
                                component.edit { it.copy(primaryArtists = it.primaryArtists.filterIndexed { i, _ -> i != index }) }
                            }
                            addingNew = null
                            editingIndex = null
                        },
                        enabled = actionable,
                    ) { Text(strings.cancel) }
                }
                // Each keystroke rewrites only this index through mapIndexed; the error key
                // follows the same path scheme as the list key, with the row index and field name.
                IntakeField(
                    artist.nameEn,
                    { value ->
                        component.edit { draft ->
                            draft.copy(primaryArtists = draft.primaryArtists.mapIndexed { i, item -> if (i == index) item.copy(nameEn = value) else item })
                        }
                    },
                    strings.text("Name in English", "အင်္ဂလိပ်အမည်"),
                    "release.primary_artists[$index].name_en",
                    wide,
                )
                // Same per-keystroke update as the English field, for the Myanmar name.
                IntakeField(
                    artist.nameMm,
                    { value ->
                        component.edit { draft ->
                            draft.copy(primaryArtists = draft.primaryArtists.mapIndexed { i, item -> if (i == index) item.copy(nameMm = value) else item })
                        }
                    },
                    strings.text("Name in Myanmar", "မြန်မာအမည်"),
                    "release.primary_artists[$index].name_mm",
                    wide,
                )
                IntakeHelp(strings.text("The Melo team creates the artist page when they review this release.", "ဤ Release ကို စစ်ဆေးချိန်တွင် Melo အဖွဲ့က အနုပညာရှင်စာမျက်နှာ ဖန်တီးပေးပါမည်။"))
                // Passes this row's own index, so the check can leave the row out when comparing
                // it against the others.
                if (intakeArtistAlreadyAdded(state.draft, artist, index)) IntakeHelp(strings.text("This artist is already added.", "ဤအနုပညာရှင်ကို ထည့်ထားပြီးဖြစ်သည်။"))
                // Enabled only when both names are filled and the artist is not a duplicate.
                // Without a replacement target it just clears the modes, because the row already
                // holds the typed names.
                StudioPrimaryAction(strings.text("Add artist", "အနုပညာရှင်ထည့်မည်"), {
                    // When an existing row is being changed, the new artist takes its place.
                    val target = editingIndex?.takeIf { addingNew == index }
                    if (target != null) {
                        component.edit { draft ->
                            val added = draft.primaryArtists.getOrNull(index)
                            // Example: artists [A, B, C] and row 0 being changed; the new artist N
                            // is appended at index 3. The map puts N at 0 and the filter drops
                            // index 3, giving [N, B, C]. If either index is no longer valid, the
                            // draft is left as is.
                            if (added != null && target in draft.primaryArtists.indices) {
                                draft.copy(
                                    primaryArtists = draft.primaryArtists
                                        .mapIndexed { i, item -> if (i == target) added else item }
                                        .filterIndexed { i, _ -> i != index },
                                )
                            } else {
                                draft
                            }
                        }
                    }
                    addingNew = null
                    editingIndex = null
                }, enabled = actionable && artist.nameEn.isNotBlank() && artist.nameMm.isNotBlank() && !intakeArtistAlreadyAdded(state.draft, artist, index), shape = CircleShape)
            } else {
                // Display branch: avatar, names, an optional profile badge and pending note, then
                // Change and Remove icons.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    ArtistAvatar(name = artist.nameEn)
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                artist.nameEn,
                                Modifier.weight(1f, fill = false),
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                            // Shows a fixed "Profile" badge when the row's public id equals the
                            // profile public id from the loaded options.
                            if (artist.artistPublicId == state.options?.profile?.publicId) {
                                Text(
                                    "Profile",
                                    Modifier
                                        .background(
                                            DarkStudioPalette.primaryAction.copy(alpha = 0.14f),
                                            RoundedCornerShape(6.dp),
                                        )
                                        .padding(horizontal = 7.dp, vertical = 2.dp),
                                    color = DarkStudioPalette.brandGoldLight,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }
                        Text(
                            artist.nameMm,
                            color = DarkStudioPalette.secondaryText,
                            fontSize = 13.sp,
                            lineHeight = 23.sp,
                        )
                        // New artists stay marked as pending until the team has reviewed them.
                        if (artist.isNew) {
                            IntakeHelp(strings.text("Pending team review", "အဖွဲ့၏ စစ်ဆေးမှုကို စောင့်ဆိုင်းနေသည်"))
                        }
                    }
                    // A new artist reopens in place as an editor through addingNew. An existing
                    // artist instead opens the search with an empty query and marks this row for
                    // replacement.
                    IntakeIconAction(IntakeIcons.edit, strings.text("Change artist ${index + 1}", "အနုပညာရှင် ${index + 1} ပြောင်းမည်"), {
                        if (artist.isNew) {
                            addingNew = index
                            searchFocused = false
                            editingIndex = null
                        } else {
                            editingIndex = index
                            addingNew = null
                            searchFocused = true
                            component.searchArtists("")
                        }
                    }, actionable)
                    // Goes through remove so that all modes reset along with the index shift.
                    IntakeIconAction(IntakeIcons.close, strings.text("Remove artist ${index + 1}", "အနုပညာရှင် ${index + 1} ဖယ်မည်"), {
                        remove(index)
                    }, actionable)
                }
                val profile = state.options?.profile
                // When the row is the user's own profile artist and that profile has no Myanmar
                // name, an extra field lets the user enter one for this release.
                if (!artist.isNew && profile != null && profile.publicId == artist.artistPublicId && profile.nameMm.isBlank()) {
                    IntakeField(
                        artist.nameMm,
                        { value ->
                            component.edit { draft ->
                                draft.copy(primaryArtists = draft.primaryArtists.mapIndexed { i, item -> if (i == index) item.copy(nameMm = value) else item })
                            }
                        },
                        strings.text("Name in Myanmar", "မြန်မာအမည်"),
                        "release.primary_artists[$index].name_mm",
                        wide,
                    )
                }
            }
        }
    }
    // Search panel: pick a Melo artist to add, or to replace the row being changed.
    if (searchFocused) {
            // Each query change resets the highlight to the first result before the new search
            // starts.
            StudioTextField(
                value = state.artistQuery,
                onValueChange = {
                    highlighted.intValue = 0
                    component.searchArtists(it)
                },
                label = strings.text("Search Melo artists", "Melo အနုပညာရှင် ရှာမည်"),
                placeholder = strings.text("Search English or Myanmar names", "အင်္ဂလိပ် သို့မဟုတ် မြန်မာအမည်ရှာပါ"),
                enabled = actionable,
                singleLine = false,
                modifier = Modifier
                    .testTag("intake-artist-query")
                    .onPreviewKeyEvent { event ->
                        // Arrow keys move the highlighted result; Enter picks it.
                        if (event.type != KeyEventType.KeyDown) {
                            // Key-up and other non-down events pass through, so each key press is
                            // handled once.
                            false
                        } else {
                            when (event.key) {
                                Key.DirectionDown -> {
                                    if (state.artists.isNotEmpty()) {
                                        // Clamped to the last result. For example, with three
                                        // results and the highlight at 2, Down keeps it at 2. With
                                        // no results Down is still consumed but nothing moves.
                                        highlighted.intValue = (highlighted.intValue + 1).coerceAtMost(state.artists.lastIndex)
                                    }
                                    true
                                }
                                Key.DirectionUp -> {
                                    // The lower bound 0 holds even for an empty list, so Up needs
                                    // no emptiness check.
                                    highlighted.intValue = (highlighted.intValue - 1).coerceAtLeast(0)
                                    true
                                }
                                Key.Enter -> {
                                    // Enter is consumed only when a highlighted result exists.
                                    // Otherwise it falls through to the multi-line field.
                                    val result = state.artists.getOrNull(highlighted.intValue)
                                    if (result != null) pick(result)
                                    result != null
                                }
                                else -> false
                            }
                        }
                    },
                leadingIcon = { Icon(IntakeIcons.search, null) },
            )
            Column(
                Modifier
                    .fillMaxWidth()
                    .meloGlass(RoundedCornerShape(16.dp), MeloGlassKind.Card)
                    .padding(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(strings.text("Melo artists", "Melo အနုပညာရှင်များ"), Modifier.padding(6.dp), color = DarkStudioPalette.secondaryText, fontSize = 11.sp)
                // Branch order matters: loading hides any stale error or result list, and an error
                // hides the empty-result message.
                when {
                    state.searchLoading -> MeloSkeletonRegion("intake-artists") {
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .height(48.dp)
                                .background(DarkStudioPalette.glassHighlight, RoundedCornerShape(12.dp)),
                        )
                    }
                    state.searchError != null -> {
                        IntakeNotice(strings.text("Artists could not load", "အနုပညာရှင်စာရင်း ဖွင့်မရပါ"), error = true)
                        // Retries the same query and page that failed.
                        StudioSecondaryAction(strings.text("Retry search", "ပြန်ရှာမည်"), { component.searchArtists(state.artistQuery, state.artistPage) })
                    }
                    state.artists.isEmpty() -> {
                        IntakeHelp(
                            strings.text("No Melo artist matches “${state.artistQuery}”.", "“${state.artistQuery}” နှင့် ကိုက်ညီသော အနုပညာရှင်မရှိပါ။"),
                            Modifier.padding(8.dp),
                        )
                    }
                    else -> state.artists.forEachIndexed { index, artist ->
                        val alreadyAdded = intakeArtistAlreadyAdded(state.draft, artist.selection(), editingIndex)
                        val rowModifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 48.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (index == highlighted.intValue) DarkStudioPalette.glassHighlight else Color.Transparent)
                        Row(
                            modifier = rowModifier
                                .clickable(enabled = actionable && !alreadyAdded, role = Role.Button) { pick(artist) }
                                .semantics {
                                    if (alreadyAdded) disabled()
                                    // Screen readers hear both names plus the same status text
                                    // shown at the row end.
                                    contentDescription = "${artist.nameEn}, ${artist.nameMm}, ${strings.text(if (alreadyAdded) "Added" else "${artist.releaseCount} releases", if (alreadyAdded) "ထည့်ထားပြီး" else "Release ${artist.releaseCount} ခု")}"
                                }
                                .padding(8.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            ArtistAvatar(name = artist.nameEn)
                            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                                Text(
                                    artist.nameEn,
                                    color = if (alreadyAdded) DarkStudioPalette.tertiaryText else DarkStudioPalette.primaryText,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.SemiBold,
                                )
                                Text(
                                    artist.nameMm,
                                    color = DarkStudioPalette.secondaryText,
                                    fontSize = 13.sp,
                                    lineHeight = 23.sp,
                                )
                            }
                            Text(
                                strings.text(if (alreadyAdded) "Added" else "${artist.releaseCount} releases", if (alreadyAdded) "ထည့်ထားပြီး" else "Release ${artist.releaseCount} ခု"),
                                color = DarkStudioPalette.secondaryText,
                                fontSize = 12.sp,
                            )
                        }
                    }
                }
                // Requests the next page for the current query, and only offers it when no load is
                // running and the last one did not fail.
                if (state.artistsHaveNextPage && !state.searchLoading && state.searchError == null) {
                    TextButton(onClick = { component.searchArtists(state.artistQuery, state.artistPage + 1) }, enabled = actionable) {
                        Text(strings.text("More artists", "အနုပညာရှင်များ ထပ်ကြည့်မည်"))
                    }
                }
                // Appends a new artist whose English name is seeded from the query. The size read
                // before the edit is the new row's index: with 2 artists the row lands at 2 and
                // addingNew becomes 2. editingIndex is left as it is so a replace flow can finish.
                TextButton(
                    onClick = {
                        val added = state.draft.primaryArtists.size
                        component.edit { draft ->
                            if (draft.primaryArtists.size < 20) {
                                draft.copy(primaryArtists = draft.primaryArtists + IntakeArtist(nameEn = state.artistQuery))
                            } else {
                                draft
                            }
                        }
                        addingNew = added
                        searchFocused = false
                    },
                    enabled = actionable && state.draft.primaryArtists.size < 20,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                ) {
                    Icon(IntakeIcons.plus, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    Text(if (state.artistQuery.isBlank()) strings.text("Add a new artist", "အနုပညာရှင်အသစ် ထည့်မည်") else strings.text("Add “${state.artistQuery}” as a new artist", "“${state.artistQuery}” ကို အနုပညာရှင်အသစ်အဖြစ် ထည့်မည်"))
                }
            }
    } else if (!hasEditor && state.draft.primaryArtists.size < 20) {
        OutlinedButton(
            onClick = {
                searchFocused = true
                editingIndex = null
                component.searchArtists("")
            },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .drawWithContent {
                    drawContent()
                    drawRoundRect(
                        color = DarkStudioPalette.primaryAction.copy(alpha = 0.45f),
                        cornerRadius = CornerRadius(12.dp.toPx()),
                        style = Stroke(width = 1.5.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 6.dp.toPx()))),
                    )
                },
            shape = RoundedCornerShape(12.dp),
            enabled = actionable,
            border = null,
        ) {
            Icon(IntakeIcons.plus, null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(8.dp))
            Text(strings.text("Add artist", "အနုပညာရှင်ထည့်မည်"))
        }
    }
    // Each message under the list key is shown. When the list is empty, a fixed "add at least one"
    // text replaces the message.
    state.fieldErrors["release.primary_artists"].orEmpty().forEach { message ->
        val text = if (state.draft.primaryArtists.isEmpty()) {
            strings.text("Add at least one artist.", "အနုပညာရှင် အနည်းဆုံးတစ်ဦး ထည့်ပါ။")
        } else {
            message
        }
        Text(
            text,
            color = DarkStudioPalette.error,
            fontSize = 12.sp,
        )
    }
    // Shown whenever no editor is open, whether or not the panel is open.
    if (!hasEditor) {
        IntakeHelp(
            strings.text(
                "Added from your profile. Change or remove it, or add more artists from the Melo artist list.",
                "Profile မှ ထည့်ထားသည်။ ပြောင်းနိုင်၊ ဖယ်နိုင်ပြီး Melo အနုပညာရှင်စာရင်းမှ ထပ်ထည့်နိုင်သည်။",
            ),
        )
    }
    }
    }
}

/**
 * Draws a 38 dp circle holding the first character of the name, uppercased.
 */
@Composable
private fun ArtistAvatar(name: String) {
    Box(
        Modifier
            .size(38.dp)
            .background(DarkStudioPalette.actionSurface, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Example: " maya" trims to "maya" and gives "M"; a blank name gives an empty string.
        // Locale.ROOT keeps the result from depending on the device language, for example Turkish
        // dotted and dotless i.
        val initial = name.trim().take(1).uppercase(Locale.ROOT)
        Text(
            initial,
            color = DarkStudioPalette.secondaryText,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
