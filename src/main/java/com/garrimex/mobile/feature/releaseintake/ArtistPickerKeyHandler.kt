package com.garrimex.mobile.feature.releaseintake

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

// Moves the keyboard highlight through the artist list and picks the highlighted artist on Enter.
internal class ArtistPickerKeyHandler(
    private val state: ReleaseIntakeState,
    private val keyboardIndex: MutableIntState,
    private val component: ReleaseIntakeComponent,
    private val replacing: MutableState<Int?>,
    private val searching: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down is handled, so one press moves the highlight once rather than again on
        // key-up.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.DirectionDown -> {
                // Stops at the last artist; the floor of 0 keeps an empty list from pushing the
                // index to -1.
                keyboardIndex.intValue = (keyboardIndex.intValue + 1).coerceAtMost((state.artists.size - 1).coerceAtLeast(0))
                true
            }
            Key.DirectionUp -> {
                keyboardIndex.intValue = (keyboardIndex.intValue - 1).coerceAtLeast(0)
                true
            }
            Key.Enter -> {
                // A stale index past the list end gives null, so Enter is consumed but picks
                // nothing.
                state.artists.getOrNull(keyboardIndex.intValue)?.let { pick(state, component, replacing, searching, it) }
                true
            }
            else -> false
        }
    }
}

// Adds the picked artist, or puts it in the row being replaced, unless it would duplicate one
// already added; then closes the search.
internal fun pick(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    replacing: MutableState<Int?>,
    searching: MutableState<Boolean>,
    result: IntakeArtistResult,
) {
    val index = replacing.value
    if (intakeArtistAlreadyAdded(state.draft, result.selection(), index)) return
    component.edit { selectIntakeArtist(it, result.selection(), index) }
    searching.value = false
    replacing.value = null
}
