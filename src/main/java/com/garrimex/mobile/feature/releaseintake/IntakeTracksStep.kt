/*
 * Renders the Tracks step of the release intake flow, where the draft's tracks are listed, picked
 * and edited. IntakeTracksStep chooses between one scaffolded column, where the picked track's
 * editor opens inside the list, and a two-pane book layout, where the list shows only rows and the
 * picked track's editor fills the right pane above the footer. Both paths read one
 * ReleaseIntakeState and send each edit, expand, add, remove, navigation and retry to
 * ReleaseIntakeComponent, so no track data is held here. Apart from scroll positions, the only
 * local state is each genre menu's open flag. Field keys of the form tracks[index].field tie the
 * editors' error display to the list's scroll-to-error effect.
 */
package com.garrimex.mobile.feature.releaseintake

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircleOutline
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.MeloGlassScene
import com.garrimex.mobile.core.ui.StudioSecondaryAction
import com.garrimex.mobile.core.ui.meloGlass

/**
 * Builds the Tracks step in one of two layouts. Any failed guard gives the scaffolded single
 * column. Only the BookTracks mode with loaded options, no draft loading and no storage or options
 * error gives the split view. The split view is built from pane rectangles that intakeContentPanes
 * computes from the available size. In both layouts the expanded track comes from
 * intakeExpandedTrack, so the list's highlight and the editor always refer to the same track.
 */
@Composable
fun IntakeTracksStep(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    layout: IntakeAdaptiveLayout,
    modifier: Modifier = Modifier,
    strings: IntakeStrings = IntakeStrings(),
) {
    // Any one of these conditions is enough to fall back. This includes the case where options are
    // missing or failed in BookTracks mode, so the split view never appears without the genre list
    // it depends on.
    if (
        layout.mode != IntakeLayoutMode.BookTracks ||
        state.options == null ||
        state.draftLoading ||
        state.storageError != null ||
        state.optionsError != null
    ) {
        // The scaffold is told not to scroll because the LazyColumn inside it scrolls itself. A
        // lazy list nested in a vertical scroll of the same direction gets an unbounded height,
        // which Compose rejects.
        IntakeStepScaffold(
            state = state,
            component = component,
            layout = layout,
            modifier = modifier,
            strings = strings,
            scrollable = false,
        ) {
            // With showEditors true the expanded track's editor replaces its row inside the list.
            // The weight makes the list take whatever height the scaffold leaves below its own
            // chrome.
            IntakeTrackList(
                state = state,
                component = component,
                wide = layout.wide,
                showEditors = true,
                modifier = Modifier.weight(1f),
            )
        }
        // Returns early so the book layout below is never composed in the same pass.
        return
    }
    IntakeContentContext(state = state, strings = strings) {
        // Composables below this point see LocalIntakeBookGeometry as true. The fallback path
        // above does not provide it.
        CompositionLocalProvider(LocalIntakeBookGeometry provides true) {
            MeloGlassScene(modifier = modifier) {
                BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                    // Expects at least two panes, index 0 for the left and 1 for the right. Sizes
                    // go in as plain dp numbers, and each pane's left and width come back as
                    // numbers that are turned into dp again.
                    val panes = intakeContentPanes(layout, maxWidth.value, maxHeight.value)
                    val leftPane = panes[0]
                    val rightPane = panes[1]
                    // The two Columns are siblings placed by horizontal offset, not by a Row. Each
                    // pane's position therefore depends only on intakeContentPanes, and changing
                    // the pane math moves them independently.
                    Column(
                        modifier = Modifier
                            .offset(x = leftPane.left.dp)
                            .width(leftPane.width.dp)
                            .fillMaxHeight()
                            .imePadding()
                            .navigationBarsPadding()
                            .padding(horizontal = 20.dp, vertical = 14.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        // Header and progress are drawn in their narrow form because they live in
                        // the left pane only. Both are disabled while submitting or exiting, like
                        // every control on this step.
                        IntakeHeader(
                            current = IntakeStep.Tracks,
                            wide = false,
                            onBack = component::back,
                            enabled = !state.submitting && !state.exiting,
                        )
                        IntakeProgress(
                            current = IntakeStep.Tracks,
                            wide = false,
                            onStepClick = component::selectStep,
                            enabled = !state.submitting && !state.exiting,
                        )
                        // The list on the left only shows rows; the editor lives in the right pane.
                        IntakeTrackList(
                            state = state,
                            component = component,
                            wide = true,
                            showEditors = false,
                            modifier = Modifier.weight(1f),
                        )
                    }
                    // Resolves the requested id against the current tracks. It may yield no track,
                    // in which case the right pane stays empty apart from the footer.
                    val expandedTrack = intakeExpandedTrack(
                        tracks = state.draft.tracks,
                        requestedId = state.expandedTrackId,
                    )
                    // The index is needed because editors build error keys from position. The -1
                    // fallback never reaches the editor, since the editor is only composed when a
                    // track was found.
                    val expandedTrackIndex = expandedTrack?.let(state.draft.tracks::indexOf) ?: -1
                    Column(
                        modifier = Modifier
                            .offset(x = rightPane.left.dp)
                            .width(rightPane.width.dp)
                            .fillMaxHeight()
                            .padding(start = 16.dp)
                            .imePadding(),
                        verticalArrangement = Arrangement.Top,
                    ) {
                        // Only this inner column scrolls, and its weight takes the height left
                        // after the footer. The footer therefore stays pinned at the bottom of the
                        // right pane while a long editor scrolls above it.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .verticalScroll(rememberScrollState())
                                .padding(20.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            if (expandedTrack != null) {
                                IntakeTrackEditor(
                                    state = state,
                                    component = component,
                                    track = expandedTrack,
                                    index = expandedTrackIndex,
                                    wide = true,
                                )
                            }
                        }
                        IntakeFooter(
                            current = IntakeStep.Tracks,
                            onBack = component::back,
                            onNext = component::next,
                            wide = true,
                            enabled = !state.submitting && !state.exiting,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Lazily lists the heading, an optional track-count error, one item per track, an add button while
 * below the type's maximum, and a help note. With showEditors false every track is a row, and the
 * expanded one is marked selected. With it true the expanded track is drawn as its editor in place
 * of its row. The item order here is what the scroll-to-error offsets below count on.
 */
@Composable
private fun IntakeTrackList(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    modifier: Modifier,
    showEditors: Boolean,
    wide: Boolean,
) {
    val strings = LocalIntakeStrings.current
    val tracks = state.draft.tracks
    val releaseType = state.draft.releaseType
    // Uses the same resolution as the book layout, so an id that no longer matches a track expands
    // nothing in either view.
    val expandedTrack = intakeExpandedTrack(tracks, state.expandedTrackId)
    val expandedTrackId = expandedTrack?.clientId
    val listState = rememberLazyListState()

    // Scroll to the first track that has a field error (index 0 is the heading item).
    LaunchedEffect(state.fieldErrors) {
        // Takes the track number from the first key, in the map's own key order, that matches the
        // pattern, not the lowest number. For example, keys "release_title" and
        // "tracks[3].composer" yield 3, while a bare "tracks" key has no brackets and is skipped.
        val firstInvalidTrack = state.fieldErrors.keys.firstNotNullOfOrNull { key ->
            Regex("""tracks\[([0-9]+)]""")
                .find(key)
                ?.groupValues
                ?.get(1)
                ?.toIntOrNull()
        }
        if (firstInvalidTrack != null) {
            // Adds 1 for the heading at item 0, plus 1 more when the count-error item is shown,
            // so track 2 is scrolled to item 3 or 4. The result is capped at the last track row
            // so an error key for a position that no longer exists still lands inside the list.
            val leadingItems = if (state.fieldErrors.containsKey("tracks")) 2 else 1
            // With no tracks and no count error, the cap is 0, so the list scrolls to the heading.
            listState.scrollToItem((firstInvalidTrack + leadingItems).coerceAtMost(tracks.size + leadingItems - 1))
        }
    }

    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .testTag("intake-track-list"),
        state = listState,
        contentPadding = PaddingValues(
            bottom = 16.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Items carry fixed keys so the heading, error, add and help entries keep their identity
        // as tracks are added or removed. The subtitle uses a singular count when minimum equals
        // maximum. For example, a type allowing 3 to 6 tracks reads "3–6 tracks", while one fixed
        // at 1 reads "1 track".
        item(key = "heading") {
            IntakeSectionHeading(
                icon = IntakeIcons.list,
                title = strings.text(
                    en = if (releaseType == IntakeReleaseType.Single) "Your track" else "Build your tracklist",
                    my = if (releaseType == IntakeReleaseType.Single) "သင့်သီချင်း" else "သီချင်းစာရင်း ပြုလုပ်မည်",
                ),
                subtitle = strings.text(
                    en = "${releaseType.name} · ${
                        if (releaseType.minimum == releaseType.maximum) {
                            "${releaseType.minimum} track"
                        } else {
                            "${releaseType.minimum}–${releaseType.maximum} tracks"
                        }
                    }. Add each track and its credits.",
                    my = "${releaseType.name} · သီချင်း ${
                        if (releaseType.minimum == releaseType.maximum) {
                            releaseType.minimum.toString()
                        } else {
                            "${releaseType.minimum}–${releaseType.maximum}"
                        }
                    } ပုဒ်။ သီချင်းနှင့် ဖန်တီးသူအချက်အလက်များ ထည့်ပါ။",
                ),
            )
            // Shows how many tracks exist against the type's maximum, for example "2 / 6".
            Text(
                "${tracks.size} / ${releaseType.maximum}",
                modifier = Modifier.padding(top = 8.dp),
                color = DarkStudioPalette.secondaryText,
                fontSize = 13.sp,
            )
        }
        // This item exists exactly when the "tracks" key is present. That is the same condition
        // the scroll effect uses to count two leading items instead of one, so the two checks must
        // change together.
        if (state.fieldErrors.containsKey("tracks")) {
            item(key = "count-error") {
                IntakeErrorAnchor(fieldKey = "tracks") {
                    // Only the first message for the count error is shown here. The genre field
                    // below shows all of its messages.
                    IntakeNotice(
                        strings.text(
                            en = "Check the track count",
                            my = "သီချင်းအရေအတွက် ပြန်စစ်ပါ",
                        ),
                        state.fieldErrors["tracks"]?.firstOrNull(),
                        error = true,
                    )
                }
            }
        }
        // Keys by clientId, so a row or editor keeps its state when tracks before it are removed.
        // Lazy lists reject duplicate keys, so clientIds must be unique within the draft.
        itemsIndexed(items = tracks, key = { _, track -> track.clientId }) { index, track ->
            if (!showEditors || track.clientId != expandedTrackId) {
                // A row is drawn for every track when editors are off, and for every track but the
                // expanded one when they are on.
                IntakeTrackRow(
                    state = state,
                    component = component,
                    track = track,
                    index = index,
                    selected = track.clientId == expandedTrackId,
                )
            } else {
                IntakeTrackEditor(
                    state = state,
                    component = component,
                    track = track,
                    index = index,
                    wide = wide,
                )
            }
        }
        // The add item disappears once the count reaches the maximum, for example at 1 of 1 for a
        // type whose minimum and maximum are both 1.
        if (tracks.size < releaseType.maximum) {
            item(key = "add") {
                StudioSecondaryAction(
                    label = strings.text(en = "Add another track", my = "သီချင်းထပ်ထည့်မည်"),
                    onClick = component::addTrack,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.submitting && !state.exiting,
                    icon = { Icon(Icons.Default.Add, contentDescription = null) },
                )
            }
        }
        // The help text switches between a note on how to get more tracks and a list of the fields
        // each track needs. Those four fields are the same ones the row's completeness check
        // tests.
        item(key = "count-help") {
            IntakeHelp(
                text = if (releaseType == IntakeReleaseType.Single) {
                    strings.text(
                        en = "A Single has one track. To add more, change the release type to EP or Album.",
                        my = "Single တွင် သီချင်းတစ်ပုဒ် ပါဝင်သည်။ ထပ်ထည့်ရန် Release အမျိုးအစားကို EP သို့မဟုတ် Album သို့ ပြောင်းပါ။",
                    )
                } else {
                    strings.text(
                        en = "Every track needs Track title, Track artist, Composer and Genre. Tap a track to open its credits.",
                        my = "သီချင်းတိုင်းတွင် ခေါင်းစဉ်၊ အဆိုရှင်၊ တေးရေးနှင့် ဂီတအမျိုးအစား လိုအပ်သည်။ ဖန်တီးသူအချက်အလက် ဖွင့်ရန် သီချင်းကို နှိပ်ပါ။",
                    )
                },
            )
        }
    }
}

/**
 * Draws one clickable summary of a track: its 1-based number, its title or a "Track n"
 * placeholder, an artist and genre line, and a status icon. Tapping asks the component to expand
 * this track by clientId. The component then decides which track the list and editor show.
 */
@Composable
internal fun IntakeTrackRow(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    track: IntakeTrack,
    index: Int,
    selected: Boolean,
) {
    val strings = LocalIntakeStrings.current
    // Looks up the genre's display name among the loaded options. It is null when options are
    // absent or the stored id matches none of them.
    val genre = state.options?.genres?.firstOrNull { it.publicId == track.genrePublicId }?.name
    // A track counts as complete only when title, artist and composer are non-blank and its genre
    // id resolves to a loaded genre. A stale genre id therefore shows as incomplete. Optional
    // credits such as the label or producer play no part, and this check only affects the icon.
    val trackComplete = track.title.isNotBlank() &&
        track.artist.isNotBlank() &&
        track.composer.isNotBlank() &&
        genre != null
    // The selected border uses the action colour at 40% alpha, the same border the editor card
    // always draws, so the selected row and the open editor look alike.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .meloGlass(kind = MeloGlassKind.Control, shape = RoundedCornerShape(18.dp))
            .border(
                1.dp,
                if (selected) {
                    DarkStudioPalette.primaryAction.copy(alpha = 0.4f)
                } else {
                    DarkStudioPalette.glassBorder
                },
                RoundedCornerShape(18.dp),
            )
            .clickable(
                enabled = !state.submitting && !state.exiting,
                role = Role.Button,
            ) { component.expandTrack(track.clientId) }
            .testTag("intake-track-${track.clientId}")
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("${index + 1}", color = DarkStudioPalette.primaryAction, fontWeight = FontWeight.SemiBold)
        Column(Modifier.weight(1f)) {
            Text(
                track.title.ifBlank {
                    strings.text(
                        en = "Track ${index + 1}",
                        my = "သီချင်း ${index + 1}",
                    )
                },
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // Blank parts are dropped before joining. For example, artist "Ava" with no resolved
            // genre gives "Ava", and both blank gives an empty line.
            Text(
                listOf(track.artist, genre.orEmpty())
                    .filter { it.isNotBlank() }
                    .joinToString(" · "),
                color = DarkStudioPalette.secondaryText,
                fontSize = 12.sp,
            )
        }
        // Complete tracks get a check in the success tint. Others get an edit icon whose
        // description names the track's 1-based number.
        Icon(
            imageVector = if (trackComplete) Icons.Default.CheckCircleOutline else IntakeIcons.edit,
            contentDescription = if (trackComplete) {
                strings.text(
                    en = "Complete track",
                    my = "အချက်အလက်ပြည့်စုံသော သီချင်း",
                )
            } else {
                strings.text(
                    en = "Edit track ${index + 1}",
                    my = "သီချင်း ${index + 1} ပြင်မည်",
                )
            },
            modifier = Modifier.size(18.dp),
            tint = if (trackComplete) DarkStudioPalette.success else DarkStudioPalette.secondaryText,
        )
    }
}

/**
 * Shows every field of one track inside a bordered card. Each field is bound to the track through
 * component.updateTrack(clientId) with a copy of one property, so edits follow the track even if
 * its position changes. Field error keys are built from the track's position as
 * tracks[index].name, for example tracks[0].title for the first track. This lets IntakeField and
 * IntakeErrorAnchor match server or validation errors and lets the list's scroll effect find them.
 * The wide flag chooses stacked fields or multi-column grids.
 */
@Composable
internal fun IntakeTrackEditor(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    track: IntakeTrack,
    index: Int,
    wide: Boolean,
) {
    val strings = LocalIntakeStrings.current
    val prefix = "tracks[$index]"
    IntakeCard(
        modifier = Modifier
            .border(
                1.dp,
                DarkStudioPalette.primaryAction.copy(alpha = 0.4f),
                RoundedCornerShape(24.dp),
            )
            .testTag("intake-track-editor-${track.clientId}"),
        wide = wide,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("${index + 1}", color = DarkStudioPalette.primaryAction, fontWeight = FontWeight.Bold)
            Text(
                strings.text(
                    en = "Track ${index + 1}",
                    my = "သီချင်း ${index + 1}",
                ),
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
            )
            // Remove is offered only while the draft has more tracks than the type's minimum. A
            // release can therefore not be shrunk below its minimum from here: with a minimum of 1
            // and a single track, the button is hidden.
            if (state.draft.tracks.size > state.draft.releaseType.minimum) {
                TextButton(
                    enabled = !state.submitting && !state.exiting,
                    onClick = { component.removeTrack(track.clientId) },
                ) {
                    Text(
                        strings.text(en = "Remove", my = "ဖယ်မည်"),
                        color = DarkStudioPalette.error,
                    )
                }
            }
        }
        // The narrow form stacks every field in one column, in the order title, artist, composer,
        // genre, label, producer and studio.
        if (!wide) {
            Column(verticalArrangement = Arrangement.Top) {
                IntakeField(
                    label = strings.text(en = "Track title", my = "သီချင်းခေါင်းစဉ်"),
                    value = track.title,
                    fieldKey = "$prefix.title",
                    wide = false,
                    guidance = if (state.draft.releaseType == IntakeReleaseType.Single) {
                        strings.text(
                            en = "Filled from the album title. Change it if the track title is different.",
                            my = "အယ်လ်ဘမ်ခေါင်းစဉ်မှ ဖြည့်ထားသည်။ သီချင်းခေါင်းစဉ် မတူပါက ပြောင်းနိုင်သည်။",
                        )
                    } else {
                        null
                    },
                    onValueChange = { value ->
                        component.updateTrack(track.clientId) { it.copy(title = value) }
                    },
                )
                IntakeField(
                    label = strings.text(en = "Track artist", my = "သီချင်းအဆိုရှင်"),
                    value = track.artist,
                    fieldKey = "$prefix.artist",
                    wide = false,
                    topAction = {
                        IntakePrimaryArtistAction(
                            state = state,
                            component = component,
                            track = track,
                        )
                    },
                    onValueChange = { value ->
                        component.updateTrack(track.clientId) { it.copy(artist = value) }
                    },
                )
            }
            IntakeField(
                label = strings.text(en = "Composer", my = "တေးရေးသူ"),
                value = track.composer,
                fieldKey = "$prefix.composer",
                wide = false,
                onValueChange = { value -> component.updateTrack(track.clientId) { it.copy(composer = value) } },
            )
            IntakeGenreField(
                state = state,
                component = component,
                track = track,
                index = index,
                wide = false,
            )
            IntakeField(
                label = strings.text(en = "Record label", my = "တေးသံသွင်းကုမ္ပဏီ"),
                value = track.recordLabel,
                fieldKey = "$prefix.record_label",
                wide = false,
                required = false,
                onValueChange = { value ->
                    component.updateTrack(track.clientId) { it.copy(recordLabel = value) }
                },
            )
            IntakeField(
                label = strings.text(en = "Music producer", my = "တေးဂီတထုတ်လုပ်သူ"),
                value = track.musicProducer,
                fieldKey = "$prefix.music_producer",
                wide = false,
                required = false,
                onValueChange = { value ->
                    component.updateTrack(track.clientId) { it.copy(musicProducer = value) }
                },
            )
            IntakeField(
                label = strings.text(en = "Studio", my = "အသံသွင်းစတူဒီယို"),
                value = track.studio,
                fieldKey = "$prefix.studio",
                wide = false,
                required = false,
                onValueChange = { value -> component.updateTrack(track.clientId) { it.copy(studio = value) } },
            )
        } else {
            // The wide form arranges the fields in three grids: title beside artist, then
            // composer, label and producer, then studio beside genre.
            IntakeFieldGrid(columns = 2, content = listOf<@Composable () -> Unit>(
                {
                    IntakeField(
                        label = strings.text(en = "Track title", my = "သီချင်းခေါင်းစဉ်"),
                        value = track.title,
                        fieldKey = "$prefix.title",
                        wide = wide,
                        guidance = if (state.draft.releaseType == IntakeReleaseType.Single) {
                            strings.text(
                                en = "Filled from the album title. Change it if the track title is different.",
                                my = "အယ်လ်ဘမ်ခေါင်းစဉ်မှ ဖြည့်ထားသည်။ သီချင်းခေါင်းစဉ် မတူပါက ပြောင်းနိုင်သည်။",
                            )
                        } else {
                            null
                        },
                        reserveTopActionSpace = true,
                        onValueChange = { value -> component.updateTrack(track.clientId) { it.copy(title = value) } },
                    )
                },
                {
                    IntakeField(
                        label = strings.text(en = "Track artist", my = "သီချင်းအဆိုရှင်"),
                        value = track.artist,
                        fieldKey = "$prefix.artist",
                        wide = wide,
                        topAction = {
                            IntakePrimaryArtistAction(
                                state = state,
                                component = component,
                                track = track,
                            )
                        },
                        onValueChange = { value -> component.updateTrack(track.clientId) { it.copy(artist = value) } },
                    )
                },
            ))
            IntakeFieldGrid(columns = if (wide) 3 else 1, content = listOf<@Composable () -> Unit>(
                {
                    IntakeField(
                        label = strings.text(en = "Composer", my = "တေးရေးသူ"),
                        value = track.composer,
                        fieldKey = "$prefix.composer",
                        wide = wide,
                        onValueChange = { value -> component.updateTrack(track.clientId) { it.copy(composer = value) } },
                    )
                },
                {
                    IntakeField(
                        label = strings.text(en = "Record label", my = "တေးသံသွင်းကုမ္ပဏီ"),
                        value = track.recordLabel,
                        fieldKey = "$prefix.record_label",
                        wide = wide,
                        required = false,
                        onValueChange = { value -> component.updateTrack(track.clientId) { it.copy(recordLabel = value) } },
                    )
                },
                {
                    IntakeField(
                        label = strings.text(en = "Music producer", my = "တေးဂီတထုတ်လုပ်သူ"),
                        value = track.musicProducer,
                        fieldKey = "$prefix.music_producer",
                        wide = wide,
                        required = false,
                        onValueChange = { value -> component.updateTrack(track.clientId) { it.copy(musicProducer = value) } },
                    )
                },
            ))
            IntakeFieldGrid(columns = if (wide) 2 else 1, content = listOf<@Composable () -> Unit>(
                {
                    IntakeField(
                        label = strings.text(en = "Studio", my = "အသံသွင်းစတူဒီယို"),
                        value = track.studio,
                        fieldKey = "$prefix.studio",
                        wide = wide,
                        required = false,
                        onValueChange = { value -> component.updateTrack(track.clientId) { it.copy(studio = value) } },
                    )
                },
                {
                    IntakeGenreField(
                        state = state,
                        component = component,
                        track = track,
                        index = index,
                        wide = wide,
                    )
                },
            ))
        }
    }
}

/**
 * Draws the small button that asks the component to copy the primary artists into this track,
 * keyed by clientId. Its minimum height of 48dp keeps the touch target usable despite the compact
 * padding and small text.
 */
@Composable
private fun IntakePrimaryArtistAction(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    track: IntakeTrack,
) {
    val strings = LocalIntakeStrings.current
    TextButton(
        enabled = !state.submitting && !state.exiting,
        onClick = { component.usePrimaryArtists(track.clientId) },
        contentPadding = PaddingValues(horizontal = 4.dp),
        modifier = Modifier.heightIn(min = 48.dp),
    ) {
        Text(
            strings.text(
                en = "Use primary artist",
                my = "အဓိကအဆိုရှင်သုံးမည်",
            ),
            fontSize = 12.sp,
        )
    }
}

/**
 * Draws a required genre picker: a clickable field that opens a DropdownMenu of the loaded genres,
 * with the error messages for this track's genre key shown below. Choosing a genre writes its
 * publicId into the track and closes the menu. When no genres are loaded, the menu instead offers
 * a single retry entry that asks the component to load options again.
 */
@Composable
private fun IntakeGenreField(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    track: IntakeTrack,
    index: Int,
    wide: Boolean,
) {
    val strings = LocalIntakeStrings.current
    // The open flag is remembered per clientId, so when this slot starts showing another track the
    // menu starts closed.
    var expanded by remember(track.clientId) { mutableStateOf(false) }
    // Uses the server-style key name genre_public_id with the track's position, for example
    // tracks[1].genre_public_id for the second track. This key drives the red border, the error
    // anchor, the test tag and the messages below.
    val fieldKey = "tracks[$index].genre_public_id"
    // Absent options become an empty list, which leads to the retry entry rather than an empty
    // menu.
    val options = state.options?.genres.orEmpty()
    IntakeErrorAnchor(fieldKey = fieldKey) {
        Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
            IntakeFieldLabel(
                label = strings.text(en = "Genre", my = "ဂီတအမျိုးအစား"),
                required = true,
                wide = wide,
            )
            Box {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .intakeFieldGeometry(wide)
                        .meloGlass(kind = MeloGlassKind.Input, shape = RoundedCornerShape(16.dp))
                        .border(
                            1.dp,
                            if (state.fieldErrors.containsKey(fieldKey)) {
                                DarkStudioPalette.error
                            } else {
                                DarkStudioPalette.glassBorder
                            },
                            RoundedCornerShape(16.dp),
                        )
                        .clickable(
                            enabled = !state.submitting && !state.exiting,
                            role = Role.DropdownList,
                        ) { expanded = true }
                        .testTag(fieldKey)
                        .padding(horizontal = 16.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Falls back to the prompt text when the stored id matches no loaded genre,
                    // including when no genre has been chosen.
                    Text(
                        options.firstOrNull { it.publicId == track.genrePublicId }?.name
                            ?: strings.text(
                                en = "Choose a genre",
                                my = "ဂီတအမျိုးအစား ရွေးပါ",
                            ),
                        modifier = Modifier.weight(1f),
                        fontSize = 16.sp,
                    )
                    Icon(
                        imageVector = Icons.Default.ExpandMore,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                    )
                }
                DropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                ) {
                    options.forEach { genre ->
                        DropdownMenuItem(
                            text = { Text(genre.name) },
                            onClick = {
                                component.updateTrack(track.clientId) {
                                    it.copy(genrePublicId = genre.publicId)
                                }
                                expanded = false
                            },
                        )
                    }
                    // Both the retry entry and a genre choice close the menu after calling the
                    // component.
                    if (options.isEmpty()) {
                        DropdownMenuItem(
                            text = {
                                Text(
                                    strings.text(
                                        en = "No genres available — retry",
                                        my = "ဂီတအမျိုးအစား မရရှိပါ — ထပ်ကြိုးစားပါ",
                                    ),
                                )
                            },
                            onClick = {
                                component.loadOptions()
                                expanded = false
                            },
                        )
                    }
                }
            }
            // Lists every message stored under this key, not just the first.
            state.fieldErrors[fieldKey]?.forEach { message ->
                Text(message, modifier = Modifier, color = DarkStudioPalette.error, fontSize = 12.sp)
            }
        }
    }
}
